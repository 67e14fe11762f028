/*
 * Resets the verification flow: hides the WebView, drops the loaded HTML, clears the stored
 * certify id and sets the UI state back to Idle.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class RetryAuthAction(
    private val viewModel: AuthViewModel,
    private val showWebView: MutableState<Boolean>,
    private val verifyHtml: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showWebView.value = false
        verifyHtml.value = null
        viewModel.clearCertifyId()
        viewModel.updateUiState(AuthUiState.Idle)
    }
}

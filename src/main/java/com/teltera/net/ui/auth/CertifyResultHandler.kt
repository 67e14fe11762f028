/*
 * Adapts a one-string callback to onCertifyResult, forwarding the string with the view model, the
 * submitted-id state and the WebView-visibility state.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class CertifyResultHandler(
    private val viewModel: AuthViewModel,
    private val verifySubmitted: MutableState<String?>,
    private val showWebView: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(p0: String) {
        onCertifyResult(viewModel, verifySubmitted, showWebView, p0)
    }
}

/*
 * Error callback that forwards the message, with the view model and WebView-visibility state, to
 * onVerifyError.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

/** 验证错误 */
internal class VerifyErrorHandler(
    private val viewModel: AuthViewModel,
    private val showWebView: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        onVerifyError(viewModel, showWebView, msg)
    }
}

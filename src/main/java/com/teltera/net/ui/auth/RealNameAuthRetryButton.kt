/*
 * Composable refresh icon button whose click runs a RetryAuthAction built from the view model and
 * the WebView and HTML states, resetting the flow so verification can start again.
 */
package com.teltera.net.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RealNameAuthRetryButton(
    private val viewModel: AuthViewModel,
    private val showWebView: MutableState<Boolean>,
    private val verifyHtml: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // A new RetryAuthAction is built on every recomposition; it only keeps references to the
        // states passed in.
        IconButton(
            onClick = RetryAuthAction(viewModel, showWebView, verifyHtml)
        ) {
            Icon(Icons.Default.Refresh, contentDescription = "重新认证")
        }
    }
}

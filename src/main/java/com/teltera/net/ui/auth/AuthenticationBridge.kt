package com.teltera.net.ui.auth

import android.webkit.JavascriptInterface

// Exposed to the verification page's JavaScript; forwards its events to the given callbacks.
internal class AuthenticationBridge(
    private val onFailed: (String) -> Unit,
    private val certifyResultCallback: (String) -> Unit,
    private val certifyIdReceivedCallback: (String) -> Unit
) {
    /**
     * WebView invokes these on a background bridge thread, not the main thread, so callbacks must
     * post UI work themselves.
     */
    @JavascriptInterface
    fun onVerifyFailed(message: String) {
        onFailed(message)
    }

    @JavascriptInterface
    fun onCertifyResult(certifyId: String) {
        certifyResultCallback(certifyId)
    }

    @JavascriptInterface
    fun onCertifyIdReceived(certifyId: String) {
        certifyIdReceivedCallback(certifyId)
    }
}

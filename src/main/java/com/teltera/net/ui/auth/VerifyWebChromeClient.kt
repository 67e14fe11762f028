/*
 * Logs page console output under the RealNameAuth tag and decides WebView permission requests.
 * Every requested resource is granted only when the requesting origin is HTTPS on one of three
 * listed domains or a subdomain of one. Any other origin, or an exception while checking or
 * granting, leads to a denial.
 */
package com.teltera.net.ui.auth

import android.net.Uri
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

/**
 * 阿里云人脸认证 WebView Chrome 客户端。
 */
class VerifyWebChromeClient : WebChromeClient() {

    /**
     * Returning true tells the WebView the message was handled. A null message is skipped but
     * still reported as handled.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (consoleMessage != null) {
            val level = consoleMessage.messageLevel()
            val msg = consoleMessage.message()
            Log.d("RealNameAuth", "WebView Console [$level]: $msg")
        }
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // A null request is left alone, neither granted nor denied.
        if (request == null) return
        try {
            if (!isVerifyOrigin(request.origin)) {
                Log.w("RealNameAuth", "WebView权限请求已拒绝: origin=${request.origin}")
                request.deny()
                return
            }
            // Grants exactly the resources the page asked for, not a fixed set.
            request.grant(request.resources)
            Log.d("RealNameAuth", "WebView权限已授予")
        } catch (e: Exception) {
            Log.e("RealNameAuth", "WebView权限授予失败", e)
            // Any failure falls back to denial so the request is not left unanswered.
            request.deny()
        }
    }

    private fun isVerifyOrigin(origin: Uri?): Boolean {
        // A null origin or any scheme other than https returns false before the host is read.
        if (origin?.scheme != "https") return false
        val host = origin.host ?: return false
        // The host must be one of Alibaba Cloud's domains or under one, not merely hold its name.
        return listOf("aliyuncs.com", "alicdn.com", "aliyun.com").any { host == it || host.endsWith(".$it") }
    }
}

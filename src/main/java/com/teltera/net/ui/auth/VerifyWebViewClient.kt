/*
 * Watches navigation in the verification WebView to catch the end of face verification and pass a
 * certify id to onCertifyResult. Load failures are reported through onError. Both
 * shouldOverrideUrlLoading overloads first let the callback path load. They then read the id from
 * a JSON "response" query parameter, trying certify_id and then certifyId, and otherwise from a
 * plain certify_id parameter. After pages whose URL contains cloudauth or aliyuncs finish loading,
 * a script forwards postMessage payloads that hold an id to AndroidBridge. SSL errors cancel the
 * load.
 */
package com.teltera.net.ui.auth

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * 阿里云人脸认证 WebView 页面回调客户端。
 */
class VerifyWebViewClient(
    private val onCertifyResult: (certifyId: String) -> Unit,
    private val onError: (String) -> Unit,
) : WebViewClient() {

    /**
     * Returning true stops the WebView from loading a URL whose certify id was just handed off.
     * Returning false lets the load go on, and any exception also yields false.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        try {
            val url = request?.url?.toString() ?: return false
            Log.d("RealNameAuth", "WebView导航到: $url")

            // This check runs before the query parameters are read, so a callback URL carrying
            // certify_id is loaded by the WebView rather than consumed here.
            if (url.contains("/api/user/real-name/callback")) {
                Log.d("RealNameAuth", "callback URL, 放行WebView加载后端HTML")
                return false
            }

            val uri = request.url
            val responseParam = uri.getQueryParameter("response")
            val certifyIdParam = uri.getQueryParameter("certify_id")

            if (!responseParam.isNullOrEmpty()) {
                Log.d("RealNameAuth", "检测到刷脸完成(response): $responseParam")
                try {
                    // For example, response={"certifyId":"abc"} yields an empty certify_id, then
                    // abc, which is passed on. Malformed JSON, or JSON with neither key, falls
                    // through to the certify_id parameter.
                    val json = JSONObject(responseParam)
                    var extractedId = json.optString("certify_id", "")
                    if (extractedId.isEmpty()) extractedId = json.optString("certifyId", "")
                    if (extractedId.isNotEmpty()) {
                        onCertifyResult(extractedId)
                        return true
                    }
                } catch (e: Exception) {
                    Log.e("RealNameAuth", "解析response失败", e)
                }
            }

            if (!certifyIdParam.isNullOrEmpty()) {
                Log.d("RealNameAuth", "检测到刷脸完成(certify_id): $certifyIdParam")
                onCertifyResult(certifyIdParam)
                return true
            }

            if (url.contains("cloudauth") || url.contains("aliyuncs") || url.contains("alicdn")) {
                return false
            }

            return false
        } catch (e: Exception) {
            Log.e("RealNameAuth", "shouldOverrideUrlLoading异常", e)
            return false
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null) return false
        try {
            Log.d("RealNameAuth", "WebView导航到(旧版): $url")

            if (url.contains("/api/user/real-name/callback")) {
                Log.d("RealNameAuth", "callback URL(旧版), 放行WebView加载后端HTML")
                return false
            }

            // Unlike the request overload, this one lets any URL containing cloudauth, aliyuncs or
            // alicdn load before parameters are read. Such URLs therefore never yield a certify id
            // here.
            if (url.contains("cloudauth") || url.contains("aliyuncs") || url.contains("alicdn")) {
                return false
            }

            val uri = Uri.parse(url)
            val responseParam = uri.getQueryParameter("response")
            val certifyIdParam = uri.getQueryParameter("certify_id")

            // Parse failures are ignored without logging, and the certify_id parameter is tried
            // next.
            if (!responseParam.isNullOrEmpty()) {
                try {
                    val json = JSONObject(responseParam)
                    var extractedId = json.optString("certify_id", "")
                    if (extractedId.isEmpty()) extractedId = json.optString("certifyId", "")
                    if (extractedId.isNotEmpty()) {
                        onCertifyResult(extractedId)
                        return true
                    }
                } catch (_: Exception) {}
            }

            if (!certifyIdParam.isNullOrEmpty()) {
                onCertifyResult(certifyIdParam)
                return true
            }
        } catch (e: Exception) {
            Log.e("RealNameAuth", "shouldOverrideUrlLoading(旧版)异常", e)
        }

        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d("RealNameAuth", "WebView开始加载: $url")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d("RealNameAuth", "WebView页面加载完成: $url")

        // The script sets a window flag, so repeated finish events on the same document add only
        // one message listener. A newly loaded document starts without the flag.
        if (url != null && (url.contains("cloudauth") || url.contains("aliyuncs"))) {
            // The script calls AndroidBridge.onCertifyResult, so the WebView must expose an object
            // under that name with that method. If it does not, the call throws, and the script's
            // catch logs it as a parse error. No result callback is passed.
            view?.evaluateJavascript(
                """
                (function() {
                    if (window.__verifyListenerInjected) return;
                    window.__verifyListenerInjected = true;
                    window.addEventListener('message', function(event) {
                        try {
                            var data = typeof event.data === 'string'
                                ? JSON.parse(event.data) : event.data;
                            var certifyId = data.certify_id || data.certifyId || '';
                            if (certifyId) {
                                console.log('[Verify] postMessage detected, certifyId=' + certifyId);
                                AndroidBridge.onCertifyResult(certifyId);
                            }
                        } catch(e) {
                            console.error('[Verify] postMessage parse error: ' + e.message);
                        }
                    });
                    console.log('[Verify] postMessage listener injected');
                })();
                """.trimIndent(),
                null,
            )
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Log.e("RealNameAuth", "WebView SSL错误: primaryError=${error?.primaryError}")
        // Cancelling refuses to load past any certificate error. Nothing is reported through
        // onError here.
        handler?.cancel()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Log.e("RealNameAuth", "WebView加载错误(old): code=$errorCode, desc=$description, url=$failingUrl")
        // Only failing URLs that start with http, which includes https, reach onError. A null
        // description falls back to text built from the error code.
        if (failingUrl?.startsWith("http") == true) {
            onError("页面加载失败: ${description ?: "错误码$errorCode"}")
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        val desc = error?.description ?: "未知错误"
        Log.e("RealNameAuth", "WebView加载错误(new): desc=$desc, url=${request?.url}")
        // Failures of subresources are only logged. Only main-frame failures reach onError.
        if (request?.isForMainFrame == true) {
            onError("页面加载失败: $desc")
        }
    }
}

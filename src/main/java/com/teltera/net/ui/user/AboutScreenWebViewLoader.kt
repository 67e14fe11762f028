/*
 * Loads the current agreement content into a WebView after buildFullHtml wraps it as a full HTML
 * page.
 */
package com.teltera.net.ui.user

import android.webkit.WebView
import androidx.compose.runtime.State
import com.teltera.net.util.buildFullHtml

internal class AboutScreenWebViewLoader(
    private val agreementContent: State<String>
) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        val htmlContent = buildFullHtml(agreementContent.value)
        // The base URL and history URL are both null, and the data is given as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
    }
}

/*
 * Creates the WebView that shows agreement text, with JavaScript off and the page scaled to fit
 * the viewport; pinch zoom works but on-screen zoom buttons are hidden.
 */
package com.teltera.net.ui.user

import android.content.Context
import android.webkit.WebView

internal object AboutScreenWebViewFactory : (Context) -> WebView {
    override fun invoke(ctx: Context) = WebView(ctx).apply {
        settings.javaScriptEnabled = false
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
    }

}

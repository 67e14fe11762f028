/*
 * Hosts WebViewRoute in a two-destination NavHost and opens it with a URL passed through
 * Uri.encode. Robolectric's WebView shadow then confirms that the loaded URL equals the original
 * string. Last, the test checks that the back control returns to the start destination.
 */
package com.teltera.net.ui.components

import android.app.Application
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.material3.Text
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.teltera.net.WebViewRoute
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The webview route loads the very URL a popup link encoded into it, and its back arrow pops. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebViewRouteTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Searches the view tree depth-first: returns the view itself when it is a WebView, or else
     * the first WebView among a ViewGroup's children in index order. Returns null when there is
     * none. The test begins the search at the window's decor view.
     */
    private fun View.webView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

    @Test
    fun loadsTheUrlAsEncodedAndGoesBack() {
        // The query already holds an escaped %26, and Uri.encode escapes that % again. The
        // assertion below holds only if the route undoes Uri.encode exactly once.
        val url = "https://example.com/a?q=x%26y&n=1"
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "start") {
                composable("start") { Text("起始页") }
                composable("webview/{encodedUrl}") { WebViewRoute(nav)(this, it) }
            }
            // Navigation runs in an effect after the graph is set. This keeps the start
            // destination on the back stack for the back-arrow check.
            LaunchedEffect(Unit) { nav.navigate("webview/${Uri.encode(url)}") }
        }
        compose.waitForIdle()
        // lastLoadedUrl is the string given to the WebView's latest loadUrl call, so it is
        // compared with the unencoded url.
        assertEquals(url, shadowOf(compose.activity.window.decorView.webView()).lastLoadedUrl)
        // The click must pop the webview entry. The start text existing afterwards proves the pop
        // reached start.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("起始页").assertExists()
    }
}

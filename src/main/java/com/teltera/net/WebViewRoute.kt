package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.teltera.net.ui.components.WebViewScreen

/**
 * WebView 页面路由
 */
class WebViewRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing argument falls back to an empty string, never null.
        val encodedUrl = backStackEntry.arguments?.getString("encodedUrl") ?: ""
        // Navigation has already undone the caller's Uri.encode; decoding again would alter URLs
        // that carry escapes of their own, e.g. %26 in a query value.
        val url = encodedUrl
        
        WebViewScreen(
            url = url,
            onBackClick = WebViewBackAction(navController)
        )
    }
}

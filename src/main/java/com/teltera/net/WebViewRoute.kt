package com.teltera.net

import android.net.Uri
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
        // Undoes the percent-encoding carried in the route path, e.g. %2F becomes /.
        val url = Uri.decode(encodedUrl)
        
        WebViewScreen(
            url = url,
            onBackClick = WebViewBackAction(navController)
        )
    }
}

/*
 * Pops the top back-stack entry; serves as the back callback of the WebView route.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 返回操作
 */
class WebViewBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

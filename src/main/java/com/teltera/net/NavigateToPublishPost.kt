/*
 * Callback that pushes the "publish_post" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToPublishPost(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("publish_post")
    }
}

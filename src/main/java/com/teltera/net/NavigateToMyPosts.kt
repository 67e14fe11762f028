/*
 * Callback that pushes the "my_posts" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToMyPosts(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("my_posts")
    }
}

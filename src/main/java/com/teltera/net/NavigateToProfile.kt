/*
 * Callback that pushes the argument-free "profile" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToProfile(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("profile")
    }
}

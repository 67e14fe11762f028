/*
 * Callback that pushes the "auth" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToAuth(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("auth")
    }
}

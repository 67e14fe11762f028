/*
 * Callback that pushes the "settings" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToSettings(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("settings")
    }
}

/*
 * Callback that pushes the "all_members" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToAllMembers(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("all_members")
    }
}

/*
 * Callback that pushes the "group_match" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToGroupMatch(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("group_match")
    }
}

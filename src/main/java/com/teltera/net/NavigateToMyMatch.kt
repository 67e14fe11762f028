/*
 * Callback that pushes the "my_match" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToMyMatch(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("my_match")
    }
}

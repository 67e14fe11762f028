/*
 * Callback that opens the plain "marriage_match" route, with no user id appended to the path.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToMarriageMatchHome(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("marriage_match")
    }
}

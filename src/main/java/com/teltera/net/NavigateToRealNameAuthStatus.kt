/*
 * Callback that pushes the "real_name_auth_status" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToRealNameAuthStatus(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("real_name_auth_status")
    }
}

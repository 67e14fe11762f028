/*
 * Callback that navigates to "login" after popping the back stack up to and including "main", so
 * back cannot return to "main".
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToLoginClearingMain(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("login") { popUpTo("main") { inclusive = true } }
    }
}

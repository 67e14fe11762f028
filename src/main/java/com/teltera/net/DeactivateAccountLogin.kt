package com.teltera.net

import androidx.navigation.NavHostController

/**
 * Goes to "login", clearing entries as DeactivateLoginNavOptions specifies, not just pushing on
 * top.
 */
class DeactivateAccountLogin(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.navigate("login", DeactivateLoginNavOptions)
    }
}

/*
 * Goes to login by popping register, revealing whichever screen sits beneath it rather than
 * pushing a route.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class RegisterGoToLogin(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}

/*
 * Back action for the register screen: pops the top back-stack entry.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class RegisterBack(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}

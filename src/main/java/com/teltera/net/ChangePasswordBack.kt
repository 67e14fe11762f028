/*
 * Back action for the change password screen: pops the top back-stack entry.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class ChangePasswordBack(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}

/*
 * Back action for the deactivate account screen: pops the top back-stack entry.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class DeactivateAccountBack(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}

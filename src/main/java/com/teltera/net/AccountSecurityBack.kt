/*
 * Back action for the account security screen: pops the top back-stack entry.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class AccountSecurityBack(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}

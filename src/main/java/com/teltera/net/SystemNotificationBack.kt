/*
 * Back action for the system notification screen: pops the top back-stack entry.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class SystemNotificationBack(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}

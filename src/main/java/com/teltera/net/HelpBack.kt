/*
 * Back action for the help screen: pops the top back-stack entry.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class HelpBack(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}

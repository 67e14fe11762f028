/*
 * Back action for the privacy screen: pops the top back-stack entry.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class PrivacyBack(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}

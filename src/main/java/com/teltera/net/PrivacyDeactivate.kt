/*
 * Pushes the deactivate_account route, so going back returns to the privacy screen.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class PrivacyDeactivate(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.navigate("deactivate_account")
    }
}

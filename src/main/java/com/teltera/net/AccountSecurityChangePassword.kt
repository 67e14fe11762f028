/*
 * Pushes the change_password route onto the back stack, so going back returns to account security.
 */
package com.teltera.net

import androidx.navigation.NavHostController

class AccountSecurityChangePassword(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.navigate("change_password")
    }
}

/*
 * Callback that pushes the "wallet" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToWallet(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("wallet")
    }
}

/*
 * Callback that passes the given id unchanged to pushProfile on the navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class OpenProfileByUserId(private val navController: NavHostController) : (Long) -> Unit {
    override fun invoke(id: Long) {
        navController.pushProfile(id)
    }
}

/*
 * Lets a back-stack pop be passed as a plain () -> Unit callback.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavPopBackAction(
    private val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}

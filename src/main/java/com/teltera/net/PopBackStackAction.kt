package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 返回导航的无参动作
 */
private class PopBackStackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // The Boolean result is ignored; with nothing to pop, the call has no effect.
        navController.popBackStack()
    }
}

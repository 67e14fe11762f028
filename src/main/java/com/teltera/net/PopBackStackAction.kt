package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 返回导航的无参动作
 *
 * A plain () -> Unit, so it can be passed wherever a callback is expected.
 */
class PopBackStackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // The Boolean result is ignored; with nothing to pop, the call has no effect.
        navController.popBackStack()
    }
}

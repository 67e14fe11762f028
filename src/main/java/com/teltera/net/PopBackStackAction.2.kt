package com.teltera.net

import androidx.navigation.NavHostController

/**
 * A plain () -> Unit, so it can be passed wherever a callback is expected.
 */
class PopBackStackAction(
        private val navController: NavHostController,
) : () -> Unit {
        override fun invoke() {
                navController.popBackStack()
        }
}

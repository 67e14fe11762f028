/*
 * Pops the top back-stack entry; serves as the back callback of the real-name verification screen.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 返回导航
 */
class RealNameBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

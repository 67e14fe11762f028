/*
 * Pops the top back-stack entry when invoked; the popBackStack result is ignored.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 返回操作
 */
class BlockListBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

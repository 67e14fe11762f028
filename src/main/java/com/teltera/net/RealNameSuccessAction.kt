/*
 * On verification success, pops the top back-stack entry, the same step RealNameBackAction takes.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 认证成功后返回
 */
class RealNameSuccessAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

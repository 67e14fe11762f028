/*
 * Pops the top back-stack entry; serves as the back callback of the question-set list.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 返回导航
 */
class MyQuestionSetsBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

/*
 * Navigates to the question-set edit route, passing the literal new where a set id goes.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 创建题库
 */
class CreateQuestionSetAction(
    private val navController: NavHostController
) : () -> Unit {
    override operator fun invoke() {
        navController.navigate("my_question_sets_edit/new")
    }
}

/*
 * Navigates to the question-set edit route for the given id, so abc becomes
 * my_question_sets_edit/abc.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 编辑题库
 */
class EditQuestionSetAction(
    private val navController: NavHostController
) : (String) -> Unit {
    override operator fun invoke(setId: String) {
        navController.navigate("my_question_sets_edit/$setId")
    }
}

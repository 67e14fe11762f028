/*
 * Callback that pushes the "my_question_sets" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToMyQuestionSets(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("my_question_sets")
    }
}

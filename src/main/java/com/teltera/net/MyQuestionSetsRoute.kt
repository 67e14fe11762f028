/*
 * Renders the question-set list as a navigation destination and connects it to the editor through
 * three callbacks that share one NavHostController.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.teltera.net.ui.match.MyQuestionSetsScreen

/**
 * 我的出题页面路由
 */
class MyQuestionSetsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Create and edit both target my_question_sets_edit; create passes new, and edit passes
        // the chosen id.
        MyQuestionSetsScreen(
            onBackClick = MyQuestionSetsBackAction(navController),
            onCreateClick = CreateQuestionSetAction(navController),
            onEditClick = EditQuestionSetAction(navController)
        )
    }
}

/*
 * Renders the question-set editor as a navigation destination, forwarding the setId route argument
 * and a back callback that pops the stack.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.teltera.net.ui.match.QuestionSetEditorScreen

/**
 * 题库编辑页面路由
 */
class QuestionSetEditorRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        QuestionSetEditorScreen(
            setIdParam = entry.arguments?.getString("setId"),
            onBack = QuestionSetEditorBackAction(navController)
        )
    }
}

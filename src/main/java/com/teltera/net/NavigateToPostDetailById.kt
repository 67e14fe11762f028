/*
 * Callback that navigates to "post_detail/{id}" for the given id, so 9 becomes "post_detail/9".
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToPostDetailById(private val navController: NavHostController) : (Long) -> Unit {
    override fun invoke(id: Long) {
        navController.navigate("post_detail/$id")
    }
}

/*
 * Callback that navigates to "post_detail/{id}" for the given id, so 5 becomes "post_detail/5".
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToPostDetail(private val navController: NavHostController) : (Long) -> Unit {
    override fun invoke(id: Long) {
        navController.navigate("post_detail/$id")
    }
}

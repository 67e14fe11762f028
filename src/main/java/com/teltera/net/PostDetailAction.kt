/*
 * Navigates to the post detail route for a post id, so 42 gives post_detail/42.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 跳转帖子详情
 */
class PostDetailAction(
    private val navController: NavHostController
) : (Long) -> Unit {
    override fun invoke(postId: Long) {
        navController.navigate("post_detail/$postId")
    }
}

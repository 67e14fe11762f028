/*
 * Invoked as a plain () -> Unit callback, it pops one back-stack entry and ignores whether
 * anything was popped.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 我的帖子页面返回：弹出当前页面
 */
class MyPostsBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

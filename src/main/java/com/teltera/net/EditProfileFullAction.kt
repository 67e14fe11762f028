/*
 * Wraps navigation to the full profile editor as a plain no-argument function value.
 */
package com.teltera.net

import androidx.navigation.NavHostController

/**
 * 编辑完整资料的无参导航动作
 */
internal class EditProfileFullAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("edit_profile_full")
    }
}

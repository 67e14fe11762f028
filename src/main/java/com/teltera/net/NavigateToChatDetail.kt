/*
 * Callback that navigates to "chat_detail/{id}" for the given id, so 42 becomes "chat_detail/42".
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToChatDetail(private val navController: NavHostController) : (Long) -> Unit {
    override fun invoke(id: Long) {
        navController.navigate("chat_detail/$id")
    }
}

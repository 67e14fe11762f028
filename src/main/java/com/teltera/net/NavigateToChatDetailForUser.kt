/*
 * Callback that navigates to "chat_detail/{id}" using the given user's id, so a user with id 7
 * opens "chat_detail/7".
 */
package com.teltera.net

import androidx.navigation.NavHostController
import com.teltera.net.data.model.User

internal class NavigateToChatDetailForUser(private val navController: NavHostController) : (User) -> Unit {
    override fun invoke(user: User) {
        navController.navigate("chat_detail/${user.id}")
    }
}

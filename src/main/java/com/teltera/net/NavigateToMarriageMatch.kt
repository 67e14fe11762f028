/*
 * Callback that opens "marriage_match/{id}" with the given user's id appended, unlike the
 * argument-free "marriage_match" route.
 */
package com.teltera.net

import androidx.navigation.NavHostController
import com.teltera.net.data.model.User

internal class NavigateToMarriageMatch(private val navController: NavHostController) : (User) -> Unit {
    override fun invoke(user: User) {
        navController.navigate("marriage_match/${user.id}")
    }
}

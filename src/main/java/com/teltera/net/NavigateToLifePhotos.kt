/*
 * Callback that pushes the "life_photos" route onto the given navigation controller.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class NavigateToLifePhotos(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("life_photos")
    }
}

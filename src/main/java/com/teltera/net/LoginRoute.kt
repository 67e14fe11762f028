/*
 * Wires the login screen's outcomes to navigation. A successful login starts the chat foreground
 * service, replaces the login entry with main, and then asks the popup view model to load popups.
 * Register pushes its route on top of login. An incomplete profile replaces login with
 * complete_profile.
 */
package com.teltera.net

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.service.ChatForegroundService
import com.teltera.net.ui.auth.LoginScreen
import com.teltera.net.ui.popup.PopupViewModel

/**
 * 登录页路由处理
 */
internal class LoginRoute(
    private val context: Context,
    private val navController: NavHostController,
    private val popupViewModel: PopupViewModel
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        LoginScreen(
            onLoginSuccess = {
                ChatForegroundService.startService(context)
                navController.navigate("main") {
                    // inclusive = true also removes the login entry itself, so Back from main
                    // cannot return to the login screen.
                    popUpTo("login") { inclusive = true }
                }
                popupViewModel.loadPopups()
            },
            onRegister = {
                navController.navigate("register")
            },
            onCompleteProfile = {
                navController.navigate("complete_profile") {
                    popUpTo("login") { inclusive = true }
                }
            }
        )
    }
}

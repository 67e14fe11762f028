/*
 * Runs after deactivation: stops the chat foreground service, then navigates to login.
 */
package com.teltera.net

import androidx.navigation.NavHostController
import com.teltera.net.service.ChatForegroundService

class DeactivateAccountLogin(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        // 注销后停止聊天服务
        ChatForegroundService.stopService(navController.context)
        // Login is pushed only after the pops set by DeactivateLoginNavOptions.
        navController.navigate("login", DeactivateLoginNavOptions)
    }
}

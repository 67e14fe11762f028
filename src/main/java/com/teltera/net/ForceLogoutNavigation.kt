/*
 * Callable that dismisses the force-logout dialog by nulling its message state, then navigates to
 * the login route after popping the existing back stack.
 */
package com.teltera.net

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * 强制登出导航状态封装类
 *
 * 关闭强制登出对话框并跳转回登录页面，
 * 清空整个返回栈，确保用户无法返回到已登出状态的页面。
 *
 * @param navController 导航控制器，用于页面跳转
 * @param showForceLogoutDialog 强制登出对话框状态
 */
private class ForceLogoutNavigation(
    private val navController: NavHostController,
    private val showForceLogoutDialog: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // 关闭弹窗、跳到登录页并清空返回栈
        showForceLogoutDialog.value = null
        navController.navigate("login") {
            popUpTo(0) { inclusive = true }
        }
    }
}

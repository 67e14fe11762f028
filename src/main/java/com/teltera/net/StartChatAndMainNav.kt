/*
 * Callback that starts the chat foreground service, moves to main while clearing complete_profile,
 * then loads popups; all three steps run on every invoke.
 */
package com.teltera.net

import android.content.Context
import androidx.navigation.NavHostController
import com.teltera.net.service.ChatForegroundService
import com.teltera.net.ui.popup.PopupViewModel

internal class StartChatAndMainNav(
    private val context: Context,
    private val navController: NavHostController,
    private val popupViewModel: PopupViewModel,
) : Function0<Unit> by { 
    // 启动聊天前台服务
    ChatForegroundService.startService(context)
    /**
     * CompleteProfileNavOptions removes complete_profile, so going back from main skips it.
     */
    navController.navigate("main", CompleteProfileNavOptions)
    popupViewModel.loadPopups()
 }

package com.teltera.net.util

import android.content.Context

/**
 * 登录状态（同步读取）
 *
 * DataStoreManager 保存/清除 Token 时写入；BootReceiver、ChatForegroundService
 * 在协程之外读取，因此用 SharedPreferences 保存。
 */
object LoginStateHelper {

    private const val PREFS_NAME = "login_state"
    private const val KEY_LOGGED_IN = "is_logged_in"

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun setLoggedIn(context: Context, loggedIn: Boolean) {
        prefs(context).edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply()
    }

    fun isLoggedIn(context: Context): Boolean = prefs(context).getBoolean(KEY_LOGGED_IN, false)
}

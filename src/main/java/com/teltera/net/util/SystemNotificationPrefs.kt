package com.teltera.net.util

import android.content.Context

/**
 * 系统消息通知开关（同步读取）
 *
 * NotificationHelper 创建系统通知渠道时读取；设置页先写入，再调用
 * NotificationHelper.setSystemChannelEnabled 删除重建渠道。默认开启。
 */
object SystemNotificationPrefs {

    private const val PREFS_NAME = "system_notification_prefs"
    private const val KEY_ENABLED = "system_notification_enabled"

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_ENABLED, true)

    fun setEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }
}

/*
 * Shows the notification-permission message, choosing its wording from the permanently-denied
 * flag.
 */
package com.teltera.net.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun NotificationPermissionText(
    notificationPermanentlyDenied: MutableState<Boolean>,
) {
    Text(
        text = if (notificationPermanentlyDenied.value) {
            "您已关闭消息通知权限，新消息将无法弹出提醒。请到「系统设置 → 应用 → 示例网 → 通知」中开启通知权限。"
        } else {
            "为确保您能及时收到新消息提醒（后台运行时也能收到推送），请允许示例网发送通知。"
        }
    )
}

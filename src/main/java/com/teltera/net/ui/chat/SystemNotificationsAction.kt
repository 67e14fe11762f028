/*
 * A no-argument callback that asks the view model for system notifications.
 */
package com.teltera.net.ui.chat

/** 获取系统通知 */
internal class SystemNotificationsAction(
        private val effectiveViewModel: ChatViewModel
) : () -> Unit {
    override fun invoke() {
        effectiveViewModel.getSystemNotifications()
    }
}

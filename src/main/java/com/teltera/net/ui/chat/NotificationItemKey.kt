/*
 * Maps a list index to the key of the notification at that index.
 */
package com.teltera.net.ui.chat

import com.teltera.net.data.model.SystemNotification

/** 为通知列表创建 key 函数 */
internal class NotificationItemKey(
        private val key: (SystemNotification) -> Any,
        private val items: List<SystemNotification>
) : (Int) -> Any {
    /**
     * Throws on an out-of-range index.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Turns a per-contact key selector into an index-to-key function.
 */
package com.teltera.net.ui.chat

import com.teltera.net.data.model.ChatUser

/** 为联系人列表创建 key 函数 */
internal class ContactItemKey(
        private val key: (ChatUser) -> Any,
        private val items: List<ChatUser>
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Uses each chat message's id as its key.
 */
package com.teltera.net.ui.user

import com.teltera.net.data.model.ChatMessage

internal object OnlineConsultationKey : Function1<ChatMessage, Any?> {
    override fun invoke(it: ChatMessage) = it.id
}

/*
 * Converts an incoming chat message to an entity and stores it through the repository's message
 * DAO.
 */
package com.teltera.net.data.repository

import com.teltera.net.data.local.entity.toEntity
import com.teltera.net.data.model.ChatMessage

internal suspend fun saveIncomingMessage(
    repository: ChatRepository,
    message: ChatMessage
) {
    repository.chatMessageDao.insertMessage(message.toEntity())
}

/*
 * Updates the stored status of the message with the given ID.
 */
package com.teltera.net.data.repository

internal suspend fun updateMessageStatusOnMessage(
    repository: ChatRepository,
    messageId: String,
    status: Int
) {
    repository.chatMessageDao.updateMessageStatus(messageId, status)
}

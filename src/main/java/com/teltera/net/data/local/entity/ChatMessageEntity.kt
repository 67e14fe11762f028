/*
 * Maps chat messages between the app model ChatMessage and a chat_history row. toChatMessage turns
 * a row into the model, and the toEntity extension turns the model into a row, copying the same
 * ten fields both ways. Only three columns get snake_case names, and the rest keep their property
 * names.
 */
package com.teltera.net.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.teltera.net.data.model.ChatMessage

@Entity(tableName = "chat_history")
data class ChatMessageEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "from_user_id")
    val fromUserId: Long,
    @ColumnInfo(name = "to_user_id")
    val toUserId: Long,
    val content: String,
    val messageType: Int,
    val imageBase64: String?,
    val audioUrl: String?,
    val audioDuration: Int?,
    val status: Int,
    @ColumnInfo(name = "created_at")
    val createdAt: Long
) {
    fun toChatMessage(): ChatMessage {
        return ChatMessage(
            id = id,
            fromUserId = fromUserId,
            toUserId = toUserId,
            content = content,
            messageType = messageType,
            imageBase64 = imageBase64,
            audioUrl = audioUrl,
            audioDuration = audioDuration,
            status = status,
            createdAt = createdAt
        )
    }
}

fun ChatMessage.toEntity(): ChatMessageEntity {
    return ChatMessageEntity(
        id = id,
        fromUserId = fromUserId,
        toUserId = toUserId,
        content = content,
        messageType = messageType,
        imageBase64 = imageBase64,
        audioUrl = audioUrl,
        audioDuration = audioDuration,
        status = status,
        createdAt = createdAt
    )
}

/*
 * Models one conversation partner from a JSON list, keeping the id, last message, its time and the
 * unread count raw as Any? and normalising them in getters. Missing or unparsable values become 0
 * or null instead of failing. The copy method feeds normalised values back through the typed
 * constructor, so its result holds numbers even when the source held strings.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class ChatUser constructor(
    @SerializedName(value = "userId", alternate = ["user_id"]) private val _userId: Any?,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName(value = "lastMessage", alternate = ["last_message"]) private val _lastMessage: Any? = null,
    @SerializedName(value = "lastMessageTime", alternate = ["last_time"]) private val _lastMessageTime: Any? = null,
    @SerializedName(value = "unreadCount", alternate = ["unread_count"]) private val _unreadCount: Any? = null
) {
    /**
     * Boxes typed values into the raw fields, so the getters return them unchanged.
     */
    constructor(
        userId: Long,
        nickname: String?,
        avatar: String?,
        lastMessage: String?,
        lastMessageTime: Long,
        unreadCount: Int
    ) : this(
        userId as Any, nickname, avatar, lastMessage, lastMessageTime as Any, unreadCount as Any
    )

    /**
     * Copies with the normalised values, replacing the last message, its time or the unread count.
     */
    fun copy(
        lastMessage: String? = this.lastMessage,
        lastMessageTime: Long = this.lastMessageTime,
        unreadCount: Int = this.unreadCount
    ): ChatUser = ChatUser(userId, nickname, avatar, lastMessage, lastMessageTime, unreadCount)

    /**
     * The string "42" gives 42; non-numeric text or null gives 0.
     */
    val userId: Long get() = when (_userId) {
        is Number -> _userId.toLong()
        is String -> _userId.toLongOrNull() ?: 0L
        else -> 0L
    }

    /**
     * Any raw value becomes text, so a number sent here reads as "5.0", the way Gson decodes it.
     */
    val lastMessage: String? get() = _lastMessage?.toString()

    // Accepts ISO-like or space-separated date strings, or epoch millis; 0 when unknown
    val lastMessageTime: Long get() = when (_lastMessageTime) {
        is String -> {
            // Uses the same two date patterns as a message's creation time, but gives 0 instead of
            // the current time when neither pattern matches.
            try { 
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                sdf.parse(_lastMessageTime)?.time ?: 0L
            } catch (e: Exception) {
                try {
                    val sdf2 = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                    sdf2.parse(_lastMessageTime)?.time ?: 0L
                } catch (e2: Exception) {
                    0L
                }
            }
        }
        is Number -> _lastMessageTime.toLong()
        else -> 0L
    }

    /**
     * The strings "3" and "3.0" differ: the first gives 3, the second fails toIntOrNull and gives
     * 0.
     */
    val unreadCount: Int get() = when (_unreadCount) {
        is Number -> _unreadCount.toInt()
        is String -> _unreadCount.toIntOrNull() ?: 0
        else -> 0
    }
}

/*
 * Models one chat message decoded by Gson from JSON whose field names and value kinds vary between
 * sources. The type, status and creation time are kept raw as Any? and turned into Int or Long
 * codes by getters on each read. As a result, callers never see whether the server sent a name, a
 * number or a date string. The two constructors and copy all build through the primary
 * constructor, so the raw fields are only ever set there.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName lists alternate keys, so any one of them fills the same property during Gson
 * decoding.
 */
data class ChatMessage constructor(
    @SerializedName("id") val id: String,
    @SerializedName(value = "sender_id", alternate = ["from_user_id", "fromUserId", "senderId"]) val fromUserId: Long,
    @SerializedName(value = "receiver_id", alternate = ["to_user_id", "toUserId", "receiverId"]) val toUserId: Long,
    @SerializedName("content") val content: String,
    @SerializedName(value = "message_type", alternate = ["messageType", "type"]) private val _messageType: Any?,
    @SerializedName(value = "image_base64", alternate = ["imageBase64", "imageUrl", "image_url"]) val imageBase64: String?,
    @SerializedName(value = "audio_url", alternate = ["audioUrl", "voiceUrl"]) val audioUrl: String?,
    @SerializedName(value = "audio_duration", alternate = ["audioDuration", "duration"]) val audioDuration: Int?,
    @SerializedName("status") private val _status: Any?,
    @SerializedName(value = "create_time", alternate = ["created_at", "createdAt", "created_time", "timestamp", "time"]) private val _createdAt: Any?
) {
    /**
     * Builds a message from codes already normalised, boxing the numeric arguments into the raw
     * Any? fields.
     */
    constructor(
        id: String,
        fromUserId: Long,
        toUserId: Long,
        content: String,
        messageType: Int,
        imageBase64: String?,
        audioUrl: String?,
        audioDuration: Int?,
        status: Int,
        createdAt: Long
    ) : this(
        id, fromUserId, toUserId, content, messageType as Any, imageBase64, audioUrl, audioDuration, status as Any, createdAt as Any
    )

    /**
     * Replaces only id and status; type and creation time are passed through raw, so they are
     * normalised again by their getters.
     */
    fun copy(id: String = this.id, status: Int = this.status): ChatMessage {
        return ChatMessage(
            id, fromUserId, toUserId, content, _messageType, imageBase64, audioUrl, audioDuration, status, _createdAt
        )
    }

    // The type may arrive as a name or as a numeric code
    val messageType: Int get() = when {
        // Names are lowercased before matching, so "Voice" gives 3 and unknown names give 1, the
        // same as null.
        _messageType is String -> {
            when (_messageType.lowercase()) {
                "image", "IMAGE" -> 2
                "audio", "AUDIO", "voice", "VOICE" -> 3
                else -> 1
            }
        }
        // Gson decodes JSON numbers in an Any field as Double, so 2.0 becomes 2.
        _messageType is Number -> _messageType.toInt()
        else -> 1
    }

    /**
     * Maps "sending" to 0, "delivered" to 2 and "read" to 3; "sent", unknown names and null all
     * give 1.
     */
    val status: Int get() = when {
        _status is String -> {
            when (_status.lowercase()) {
                "sending" -> 0
                "delivered" -> 2
                "read" -> 3
                else -> 1 // "sent" 或其他
            }
        }
        _status is Number -> _status.toInt()
        else -> 1
    }

    // Accepts ISO-like or space-separated date strings, or epoch millis; falls back to now
    val createdAt: Long get() = when {
        // Each pattern parses in the device's default time zone and ignores any text after the
        // matched seconds.
        _createdAt is String -> {
            try {
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                sdf.parse(_createdAt)?.time ?: System.currentTimeMillis()
            } catch (e: Exception) {
                try {
                    val sdf = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                    sdf.parse(_createdAt)?.time ?: System.currentTimeMillis()
                } catch (e2: Exception) {
                    // Because the getter runs on every access, an unparsable value yields a
                    // different time on each read.
                    System.currentTimeMillis()
                }
            }
        }
        // A numeric value is taken as epoch milliseconds; Gson's Double is truncated to a Long.
        _createdAt is Number -> _createdAt.toLong()
        else -> System.currentTimeMillis()
    }
}

/*
 * Keeps a capped set of deleted message IDs for each conversation partner in private shared
 * preferences; getAll reads a set back and clear drops it.
 */
package com.teltera.net.data.pref

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地持久化的"已删除消息ID"集合，按会话（对话对方）分别存储。
 */
object DeletedMessageStore {

    private const val PREFS_NAME = "deleted_chat_messages"

    /** 通过 ApplicationContext 获取 SharedPreferences。 */
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Partner 42 maps to key conv_42, so each partner has its own set.
     */
    private fun key(partnerId: Long) = "conv_$partnerId"

    /** 记录一条已删除消息ID（空白或已存在则忽略） */
    fun add(context: Context, partnerId: Long, messageId: String) {
        if (messageId.isBlank()) return
        val prefs = prefs(context)
        // The set is copied into a mutable one because the instance returned by getStringSet must
        // not be modified in place.
        val existing = prefs.getStringSet(key(partnerId), emptySet())?.toMutableSet() ?: mutableSetOf()
        // A duplicate ID returns here without writing.
        if (!existing.add(messageId)) return
        /** 防止集合无限增长，超出时只保留 MAX_IDS_PER_CONVERSATION 条 */
        val trimmed = if (existing.size > MAX_IDS_PER_CONVERSATION) {
            // With 2001 IDs, takeLast(2000) drops the first ID in iteration order.
            existing.toList().takeLast(MAX_IDS_PER_CONVERSATION).toSet()
        } else {
            existing
        }
        prefs.edit().putStringSet(key(partnerId), trimmed).apply()
    }

    fun getAll(context: Context, partnerId: Long): Set<String> =
        prefs(context).getStringSet(key(partnerId), emptySet())?.toSet() ?: emptySet()

    fun clear(context: Context, partnerId: Long) {
        prefs(context).edit().remove(key(partnerId)).apply()
    }

    private const val MAX_IDS_PER_CONVERSATION = 2000
}

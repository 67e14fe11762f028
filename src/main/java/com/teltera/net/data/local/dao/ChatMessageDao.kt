/*
 * Reads and writes the chat_history table through Room. The listing, last-message and delete
 * queries match every row where the user is sender or recipient, so one user id covers all of that
 * user's conversations, while the count query matches one pair of users in either direction. The
 * paged query returns a Flow that emits again when the table changes; every other call is a
 * suspend function. Both inserts replace any row with the same id, so saving a message again
 * overwrites it.
 */
package com.teltera.net.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.teltera.net.data.local.entity.ChatMessageEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ChatMessageDao {

    /**
     * Newest first and paged: offset 20 with limit 20 returns the 21st to 40th most recent
     * messages involving userId.
     */
    @Query("""
        SELECT * FROM chat_history 
        WHERE (from_user_id = :userId OR to_user_id = :userId)
        ORDER BY created_at DESC
        LIMIT :limit OFFSET :offset
    """)
    fun getMessagesByUserId(userId: Long, offset: Int, limit: Int): Flow<List<ChatMessageEntity>>

    /**
     * Oldest first with no limit, returning the user's whole history in reading order.
     */
    @Query("""
        SELECT * FROM chat_history 
        WHERE (from_user_id = :userId OR to_user_id = :userId)
        ORDER BY created_at ASC
    """)
    suspend fun getAllMessagesByUserId(userId: Long): List<ChatMessageEntity>

    @Query("""
        SELECT * FROM chat_history 
        WHERE (from_user_id = :userId OR to_user_id = :userId)
        ORDER BY created_at DESC
        LIMIT 1
    """)
    suspend fun getLastMessage(userId: Long): ChatMessageEntity?

    @Query("""
        SELECT COUNT(*) FROM chat_history 
        WHERE (from_user_id = :fromUserId AND to_user_id = :toUserId)
           OR (from_user_id = :toUserId AND to_user_id = :fromUserId)
    """)
    suspend fun getConversationMessageCount(fromUserId: Long, toUserId: Long): Int

    /**
     * Counts every incoming message to userId whose status is not 3 (read), from any sender.
     */
    @Query("SELECT COUNT(*) FROM chat_history WHERE to_user_id = :userId AND status != 3")
    suspend fun getUnreadCount(userId: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: ChatMessageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessages(messages: List<ChatMessageEntity>)

    @Update
    suspend fun updateMessage(message: ChatMessageEntity)

    @Query("UPDATE chat_history SET status = :status WHERE id = :messageId")
    suspend fun updateMessageStatus(messageId: String, status: Int)

    @Query("DELETE FROM chat_history WHERE id = :messageId")
    suspend fun deleteMessageById(messageId: String)

    /**
     * Removes every message the user sent or received, with all counterparts at once.
     */
    @Query("DELETE FROM chat_history WHERE (from_user_id = :userId OR to_user_id = :userId)")
    suspend fun deleteMessagesByUserId(userId: Long)
}

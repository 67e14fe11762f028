/*
 * Keeps each user's list of question sets in step between a remote service and a JSON cache stored
 * through DataStoreManager under one key per user. Reads call the service first, write the result
 * into the cache, and fall back to the cache when the call throws. Writes go to the service first
 * and touch the cache only after it succeeds. The overloads without a user id read the stored id,
 * and an id of zero or less makes each operation return early, empty or null.
 */
package com.teltera.net.data.pref

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.teltera.net.data.model.MyQuestionSet
import com.teltera.net.data.model.toSaveRequest
import com.teltera.net.data.remote.ErrorHandler
import com.teltera.net.data.remote.MyQuestionSetService
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class MyQuestionSetStore @Inject constructor(
    private val dataStoreManager: DataStoreManager,
    private val service: MyQuestionSetService
) {

    private val gson = Gson()
    /**
     * The TypeToken keeps the generic element type, so Gson builds MyQuestionSet objects rather
     * than untyped maps.
     */
    private val listType = object : TypeToken<List<MyQuestionSet>>() {}.type
    private val errorHandler = ErrorHandler()

    fun newId(): String = UUID.randomUUID().toString()

    private suspend fun currentUserId(): Long {
        // A missing user id becomes 0, which every user-scoped overload treats as no user.
        return dataStoreManager.userId.first() ?: 0L
    }

    suspend fun getAll(): List<MyQuestionSet> {
        val userId = currentUserId()
        return getAll(userId)
    }

    suspend fun getById(setId: String): MyQuestionSet? {
        val userId = currentUserId()
        return getById(userId, setId)
    }

    suspend fun save(set: MyQuestionSet) {
        val userId = currentUserId()
        save(userId, set)
    }

    suspend fun getAll(userId: Long): List<MyQuestionSet> {
        if (userId <= 0L) return emptyList()
        val cached = readCache(userId)
        return try {
            val remote = service.getAll().data ?: emptyList()
            var merged = remote
            // Push local sets that are missing remotely or newer than the remote copy
            for (local in cached) {
                val existing = merged.firstOrNull { it.id == local.id }
                // Example: a cached set at updatedAt 200 against a remote copy at 100 is uploaded;
                // with equal timestamps the remote copy is kept.
                if (existing == null || local.updatedAt > existing.updatedAt) {
                    val payload = local.toSaveRequest()
                    // If the service returns no data, the local set stands in as the saved
                    // version.
                    val saved = service.upsert(payload).data ?: local
                    // Removing by id before appending keeps one entry per id.
                    merged = merged.filter { it.id != local.id } + saved
                }
            }
            val sorted = merged.sortedByDescending { it.updatedAt }
            writeCache(userId, sorted)
            sorted
        } catch (e: Exception) {
            Log.w(TAG, "云端拉取失败，回退本地缓存", e)
            // When the cache is empty as well, the wrapped error is thrown instead of returning an
            // empty list.
            if (cached.isNotEmpty()) cached else throw wrapError(e)
        }
    }

    suspend fun getById(userId: Long, setId: String): MyQuestionSet? {
        if (userId <= 0L) return null
        val local = readCache(userId).find { it.id == setId }
        return try {
            val sets = service.getAll().data ?: emptyList()
            // The cache is replaced by the remote list alone, sorted newest first.
            writeCache(userId, sets.sortedByDescending { it.updatedAt })
            // The remote copy wins; the cached one is returned only when the remote list lacks
            // this id.
            sets.find { it.id == setId } ?: local
        } catch (e: Exception) {
            Log.w(TAG, "云端拉取失败，回退本地缓存查找", e)
            local
        }
    }

    suspend fun save(userId: Long, set: MyQuestionSet) {
        if (userId <= 0L) return
        // A failed upsert throws before the cache is read, so the cache never holds a set the
        // service rejected.
        val saved = try {
            service.upsert(set.toSaveRequest()).data ?: set
        } catch (e: Exception) {
            throw wrapError(e)
        }

        val list = readCache(userId).filter { it.id != set.id }.toMutableList()
        // The saved set goes first without re-sorting; readCache sorts again on every read.
        list.add(0, saved)
        writeCache(userId, list)
    }

    suspend fun delete(userId: Long, setId: String) {
        if (userId <= 0L) return
        try {
            service.delete(setId)
        } catch (e: Exception) {
            throw wrapError(e)
        }
        val list = readCache(userId).filter { it.id != setId }
        writeCache(userId, list)
    }

    suspend fun rename(userId: Long, setId: String, newName: String) {
        if (userId <= 0L) return
        val name = newName.trim()
        if (name.isEmpty()) {
            throw IllegalArgumentException("名称不能为空")
        }

        val set = readCache(userId).find { it.id == setId }
            ?: getAll(userId).find { it.id == setId }
            ?: throw wrapError(IllegalStateException("未找到该问题集"))
        // An unchanged name skips the network call entirely.
        if (set.name == name) return
        // The fresh timestamp makes getAll treat this copy as newer than the remote one.
        save(userId, set.copy(name = name, updatedAt = System.currentTimeMillis()))
    }

    private suspend fun readCache(userId: Long): List<MyQuestionSet> {
        val json = try {
            dataStoreManager.getUserData(userId, KEY)
        } catch (e: Exception) {
            Log.e(TAG, "读取本地缓存失败", e)
            null
        }

        // A failed read yields null here, so it is handled the same as an empty cache.
        if (json.isNullOrEmpty()) {
            return emptyList()
        }
        return try {
            val list: List<MyQuestionSet> = gson.fromJson(json, listType) ?: emptyList()
            list.sortedByDescending { it.updatedAt }
        } catch (e: Exception) {
            Log.e(TAG, "解析本地缓存失败", e)
            emptyList()
        }
    }

    private suspend fun writeCache(userId: Long, sets: List<MyQuestionSet>) {
        try {
            dataStoreManager.setUserData(userId, KEY, gson.toJson(sets))
        } catch (e: Exception) {
            // Write failures are only logged, so callers still get their result even if the cache
            // is stale.
            Log.e(TAG, "写入本地缓存失败", e)
        }
    }

    /**
     * If mapping the message throws, the exception's own message or a fixed default is used; the
     * original stays attached as the cause.
     */
    private fun wrapError(e: Throwable): Exception {
        val msg = try {
            errorHandler.getUserMessage(errorHandler.handleException(e))
        } catch (_: Exception) {
            e.message ?: "操作失败，请稍后重试"
        }
        return Exception(msg, e)
    }

    companion object {
        private const val TAG = "MyQuestionSetStore"
        private const val KEY = "my_question_sets"
    }
}

package com.teltera.net.data.repository

import android.util.Log
import com.google.gson.Gson
import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.MyMatchRecord
import com.teltera.net.data.model.User
import com.teltera.net.data.remote.ErrorHandler
import com.teltera.net.data.remote.UserService
import retrofit2.HttpException

class UserRepository(
    private val userService: UserService,
    private val errorHandler: ErrorHandler
) {

    /** 删除匹配邀请 */
    suspend fun deleteMatchInvitation(invitationId: Long): Result<Boolean> {
        return try {
            val response = userService.deleteMatchInvitation(invitationId)
            // Only a code of exactly 200 counts as deleted; any other code becomes a failure
            // carrying the server message.
            if (response.code == 200) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.getEffectiveMessage() ?: "删除失败"))
            }
        } catch (e: HttpException) {
            // Prefer the server's message from the error body, fall back to the HTTP code
            val errorMessage = try {
                // The error body stream can be read only once, so it is read here and parsed from
                // the string.
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    // Any parse failure, including an empty body, drops to the catch below and
                    // yields the code-only message.
                    val apiResponse = Gson().fromJson(
                        errorBody,
                        ApiResponse::class.java
                    )
                    apiResponse.getEffectiveMessage() ?: "删除失败 (${e.code()})"
                } else {
                    "删除失败 (${e.code()})"
                }
            } catch (ex: Exception) {
                "删除失败 (${e.code()})"
            }
            Log.e("UserRepository", "deleteMatchInvitation error: ${e.message}", e)
            Result.failure(Exception(errorMessage))
        } catch (e: Exception) {
            // Only non-HTTP errors reach this branch, because HttpException is caught first.
            Log.e("UserRepository", "deleteMatchInvitation error: ${e.message}", e)
            Result.failure(Exception("删除失败: ${e.message}"))
        }
    }

    /** 获取我的匹配记录 */
    suspend fun getMyMatchRecords(
        status: String? = null,
        page: kotlin.Int = 1,
        pageSize: kotlin.Int = 20
    ): Result<List<MyMatchRecord>> {
        return try {
            val response = userService.getMyMatchRecords(status, page, pageSize)
            // Every failure here (a non-200 code, null data or a thrown exception) returns an
            // empty list as success, so callers cannot tell an error from having no records.
            if (response.code == 200 && response.data != null) {
                Result.success(response.data.items)
            } else {
                Result.success(emptyList())
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getMyMatchRecords error: ${e.message}")
            Result.success(emptyList())
        }
    }

    /** 获取所有用户（用于匹配） */
    suspend fun getAllUsersForMatch(
        page: kotlin.Int = 1,
        pageSize: kotlin.Int = 100,
        excludeAdmin: Boolean = true
    ): Result<List<User>> {
        return try {
            val response = userService.getAllUsersForMatch(page, pageSize, excludeAdmin)

            // As in getMyMatchRecords, this never returns a failure: any error becomes an empty
            // list.
            if (response.code == 200 && response.data != null) {
                Result.success(response.data.items)
            } else {
                Result.success(emptyList())
            }
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "getAllUsersForMatch error: ${e.message}")
            Result.success(emptyList())
        }
    }

    /** 拉黑用户 */
    suspend fun blockUser(userId: kotlin.Long): Result<Boolean> {
        return try {
            val response = userService.blockUser(userId)
            if (response.code == 200) {
                Result.success(true)
            } else {
                // Rejected responses are mapped through the error handler to a user-facing
                // message, not the raw server text.
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            Result.failure(Exception("拉黑失败: ${e.message}"))
        }
    }

    /** 取消拉黑 */
    suspend fun unblockUser(userId: kotlin.Long): Result<Boolean> {
        return try {
            val response = userService.unblockUser(userId)
            if (response.code == 200) {
                Result.success(true)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            Result.failure(Exception("取消拉黑失败: ${e.message}"))
        }
    }

    /** 获取已拉黑的用户ID集合 */
    suspend fun getBlockedUserIds(): Result<Set<kotlin.Long>> {
        return try {
            val response = userService.getBlockedUsers()

            if (response.code == 200) {
                // A 200 response with null data is treated as an empty block list.
                val users = response.data ?: emptyList()
                // Duplicate users in the response collapse to a single ID.
                val blockedIds = users.map { it.id }.toSet()
                Result.success(blockedIds)
            } else {
                // A non-200 code also returns an empty set, so blocked-user filtering silently
                // does nothing.
                Result.success(emptySet())
            }
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "getBlockedUsers error: ${e.message}")
            Result.success(emptySet())
        }
    }

    /** 获取已拉黑的用户列表 */
    suspend fun getBlockedUsers(): Result<List<User>> {
        return try {
            val response = userService.getBlockedUsers()
            if (response.code == 200) {
                Result.success(response.data ?: emptyList())
            } else {
                Result.success(emptyList())
            }
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "getBlockedUsers error: ${e.message}")
            Result.success(emptyList())
        }
    }
}

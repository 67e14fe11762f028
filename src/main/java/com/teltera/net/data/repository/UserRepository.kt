package com.teltera.net.data.repository

import com.teltera.net.data.model.User
import com.teltera.net.data.remote.AuthService
import com.teltera.net.data.remote.ErrorHandler
import com.teltera.net.data.remote.UserService
import javax.inject.Inject

class UserRepository @Inject constructor(
    private val userService: UserService,
    private val authService: AuthService
) {
    /**
     * Shared by every method to turn a response code or an exception into the message carried by
     * the failed Result.
     */
    private val errorHandler = ErrorHandler()

    // 举报原因缓存
    private var _reportReasons: List<String>? = null

    /**
     * 获取当前用户信息（使用 AuthService 的 getCurrentUser）
     */
    suspend fun getCurrentUser(): Result<User> {
        return try {
            val response = authService.getCurrentUser()
            val user = response.data
            // A null payload is a failure even when the code reports success. The code and message
            // then build the user-facing error.
            if (user != null) {
                Result.success(user)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            // Any Exception becomes a failed Result with a user message, so callers receive it in
            // the Result rather than as a throw.
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 获取最新会员列表
     * @param limit 返回数量限制，默认 10
     * @param excludeAdmin 是否排除管理员，默认 true
     * @param gender 性别筛选，默认 null
     */
    suspend fun getLatestMembers(
        limit: Int = 10,
        excludeAdmin: Boolean = true,
        gender: String? = null
    ): Result<List<User>> {
        return try {
            val response = userService.getLatestMembers(limit, excludeAdmin, gender)
            val list = response.data
            if (list != null) {
                Result.success(list)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 获取用户详情
     */
    suspend fun getUserDetail(userId: Long): Result<User> {
        return try {
            val response = userService.getUserDetail(userId)
            val user = response.data
            if (user != null) {
                Result.success(user)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 关注用户
     */
    suspend fun followUser(userId: Long): Result<Boolean> {
        return try {
            val response = userService.followUser(userId)
            // Success rests on the code alone and any response body is ignored. The Boolean is
            // always true when the Result succeeds.
            if (response.code == 200) {
                Result.success(true)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 取关用户
     */
    suspend fun unfollowUser(userId: Long): Result<Boolean> {
        return try {
            val response = userService.unfollowUser(userId)
            // Same rule as followUser: only code 200 counts as success.
            if (response.code == 200) {
                Result.success(true)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 获取关注列表
     */
    suspend fun getFollowingList(page: Int = 1, pageSize: Int = 50): Result<List<User>> {
        return try {
            val response = userService.getFollowingList(page, pageSize)
            val list = response.data
            when {
                list != null -> Result.success(list)
                // Unlike the other lookups, a 200 with no data counts as an empty following list
                // rather than a failure.
                response.code == 200 -> Result.success(emptyList())
                else -> {
                    val apiError = errorHandler.handleResponse(response.code, response.message)
                    Result.failure(Exception(errorHandler.getUserMessage(apiError)))
                }
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    
    /**
     * 获取举报原因列表
     */
    suspend fun getReportReasons(): List<String> {
        // 如果已经缓存，直接返回
        _reportReasons?.let { return it }
        
        // Errors are swallowed here. Callers get an empty list, never a failure, and cannot tell a
        // failed request from having no reasons.
        return try {
            val response = userService.getReportReasons()
            // Only a 200 carrying a non-empty list is cached. An empty or failed result is not
            // stored, so the next call asks the server again.
            if (response.code == 200 && response.data?.reasons?.isNotEmpty() == true) {
                _reportReasons = response.data.reasons
                response.data.reasons
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
    
}

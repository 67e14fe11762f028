package com.teltera.net.data.repository

import android.util.Log
import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.CreateMatchQuestionRequest
import com.teltera.net.data.model.MatchCategory
import com.teltera.net.data.model.MatchQuestionsPage
import com.teltera.net.data.model.PopupInfo
import com.teltera.net.data.model.ReportUserRequest
import com.teltera.net.data.remote.ErrorHandler
import com.teltera.net.data.remote.UserService
import javax.inject.Inject

class UserRepository @Inject constructor(
    private val userService: UserService,
    private val errorHandler: ErrorHandler
) {

    /**
     * 举报用户
     */
    suspend fun reportUser(userId: Long, reason: String, description: String? = null): Result<Boolean> {
        // Order matters: timeout and unknown-host are IOException subclasses, so they must be
        // caught before the IOException branch or their specific messages never show.
        return try {
            val response = userService.reportUser(userId, ReportUserRequest(reason, description))
            // The 200 checked here is the body's code field. A non-2xx HTTP status arrives as
            // HttpException in the catch below.
            if (response.code == 200) {
                Result.success(true)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: retrofit2.HttpException) {
            // The server message from the error body is preferred. A missing body, or one that
            // fails to parse as ApiResponse, falls back to a text with the HTTP code. A parsed
            // body with no message gives the plain text without the code.
            val msg = try {
                val errBody = e.response()?.errorBody()?.string()
                if (errBody != null) {
                    val errResp = com.google.gson.Gson().fromJson(errBody, ApiResponse::class.java)
                    errResp.message ?: "举报失败"
                } else {
                    "举报失败 (${e.code()})"
                }
            } catch (_: Exception) {
                "举报失败 (${e.code()})"
            }
            Log.e("UserRepository", "reportUser HTTP error: code=${e.code()}, message=${msg}")
            Result.failure(Exception(msg))
        } catch (e: java.net.SocketTimeoutException) {
            Log.e("UserRepository", "reportUser timeout: ${e.message}")
            Result.failure(Exception("请求超时，请检查网络连接"))
        } catch (e: java.net.UnknownHostException) {
            Log.e("UserRepository", "reportUser unknown host: ${e.message}")
            Result.failure(Exception("无法连接到服务器，请检查网络"))
        } catch (e: java.io.IOException) {
            Log.e("UserRepository", "reportUser IO error: ${e.message}", e)
            Result.failure(Exception("网络连接失败，请检查网络设置"))
        } catch (e: Exception) {
            Log.e("UserRepository", "reportUser unexpected error: ${e.message}", e)
            Result.failure(Exception("举报失败: ${e.message ?: "未知错误"}"))
        }
    }

    /** 获取弹窗配置 */
    suspend fun getPopups(): Result<List<PopupInfo>> {
        return try {
            val response = userService.getPopups()
            // Every failure, including exceptions, becomes an empty success, so callers cannot
            // tell "no popups" from an error.
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                Result.success(emptyList())
            }
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "getPopups error: ${e.message}")
            Result.success(emptyList()) // 弹窗获取失败不影响主流程
        }
    }

    /** 标记弹窗已读 */
    suspend fun markPopupViewed(popupId: Int) {
        // Failures are only logged. The caller gets no result and cannot retry.
        try {
            userService.markPopupViewed(popupId)
        } catch (e: Exception) {
            android.util.Log.w("UserRepository", "markPopupViewed error: ${e.message}")
        }
    }

    // ========== 匹配（配对话题）功能 ==========

    /** 获取匹配分类列表 */
    suspend fun getMatchCategories(): Result<List<MatchCategory>> {
        return try {
            val response = userService.getMatchCategories()
            // A non-200 code or null data gives an empty success. Only thrown exceptions produce a
            // failure.
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                Result.success(emptyList())
            }
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "getMatchCategories error: ${e.message}")
            Result.failure(Exception("获取分类失败"))
        }
    }

    /** 获取匹配话题列表（分页） */
    suspend fun getMatchQuestions(categoryId: Int, page: Int = 1, pageSize: Int = 20): Result<MatchQuestionsPage> {
        return try {
            val response = userService.getMatchQuestions(categoryId, page, pageSize)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "获取问题失败"))
            }
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "getMatchQuestions error: ${e.message}")
            Result.failure(Exception("获取问题失败"))
        }
    }

    /** 创建匹配话题 */
    suspend fun createMatchQuestion(request: CreateMatchQuestionRequest): Result<String> {
        return try {
            val response = userService.createMatchQuestion(request)
            // The success value is the server's message text, not created data. It is "创建成功" when
            // the message is null.
            if (response.code == 200) {
                Result.success(response.message ?: "创建成功")
            } else {
                Result.failure(Exception(response.message ?: "创建失败"))
            }
        } catch (e: retrofit2.HttpException) {
            val msg = try {
                val errBody = e.response()?.errorBody()?.string()
                if (errBody != null) {
                    val errResp = com.google.gson.Gson().fromJson(errBody, ApiResponse::class.java)
                    errResp.message ?: "创建失败 (${e.code()})"
                } else {
                    "创建失败 (${e.code()})"
                }
            } catch (_: Exception) {
                "创建失败 (${e.code()})"
            }
            Result.failure(Exception(msg))
        } catch (e: Exception) {
            Result.failure(Exception("创建失败: ${e.message}"))
        }
    }

}

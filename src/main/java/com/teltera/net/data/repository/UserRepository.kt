/*
 * Wraps the injected UserService and AuthService calls in suspend functions that turn each server
 * envelope into a Kotlin Result or a plain fallback value. Each public method makes at most one
 * remote call and checks the envelope's code and data. It then returns the payload, or builds an
 * Exception whose text comes from errorHandler, the server's message, or a fixed fallback. HTTP
 * failures are handled per method: some parse the error body with Gson or org.json to show the
 * server's own text, and others hand the exception to errorHandler. Configuration reads go through
 * getConfig and reshape the loosely typed data into maps before reading config_value or value. The
 * only mutable state is the cached report-reason list, filled by the first successful non-empty
 * fetch.
 */
package com.teltera.net.data.repository

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.ConsumeLog
import com.teltera.net.data.model.CreateMatchQuestionRequest
import com.teltera.net.data.model.CreateOrderRequest
import com.teltera.net.data.model.CreateOrderResponse
import com.teltera.net.data.model.FinanceAsset
import com.teltera.net.data.model.MatchAnswerRequest
import com.teltera.net.data.model.MatchAnswerResponse
import com.teltera.net.data.model.MatchCategory
import com.teltera.net.data.model.MatchGroupSendRequest
import com.teltera.net.data.model.MatchGroupSendResponse
import com.teltera.net.data.model.MatchInvitation
import com.teltera.net.data.model.MatchInvitationAnswerRequest
import com.teltera.net.data.model.MatchInvitationResult
import com.teltera.net.data.model.MatchQuestionsPage
import com.teltera.net.data.model.MatchSendRequest
import com.teltera.net.data.model.MatchSendResponse
import com.teltera.net.data.model.MatchStats
import com.teltera.net.data.model.MyMatchRecord
import com.teltera.net.data.model.PopupInfo
import com.teltera.net.data.model.QueryOrderResponse
import com.teltera.net.data.model.RechargeLog
import com.teltera.net.data.model.RechargeRequest
import com.teltera.net.data.model.RechargeResponse
import com.teltera.net.data.model.ReportUserRequest
import com.teltera.net.data.model.User
import com.teltera.net.data.model.WithdrawFeeRateConfig
import com.teltera.net.data.model.WithdrawRequest
import com.teltera.net.data.model.WithdrawResponse
import com.teltera.net.data.remote.AuthService
import com.teltera.net.data.remote.ErrorHandler
import com.teltera.net.data.remote.UserService
import javax.inject.Inject
import retrofit2.HttpException

/**
 * Each public method catches the exceptions of its remote call, so callers receive either a Result
 * or a fallback value instead of a thrown error. The report-reason cache belongs to each instance,
 * so separate instances fetch separately.
 */
class UserRepository @Inject constructor(
    private val userService: UserService,
    private val authService: AuthService
) {
    /**
     * Built here rather than injected. handleResponse classifies a non-success envelope and
     * handleException classifies a thrown error, and getUserMessage turns either classification
     * into the text stored in the failure Exception.
     */
    private val errorHandler = ErrorHandler()

    // 举报原因缓存
    private var _reportReasons: List<String>? = null

    /**
     * 获取当前用户信息（使用 AuthService 的 getCurrentUser）
     */
    suspend fun getCurrentUser(): Result<User> {
        // Success is decided by data alone, so a response carrying a user is accepted whatever its
        // code. A missing user becomes a failure whose text errorHandler derives from the
        // envelope's code and message.
        return try {
            val response = authService.getCurrentUser()
            val user = response.data
            if (user != null) {
                Result.success(user)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            // Thrown errors, including HTTP and I/O failures, are mapped through errorHandler, so
            // the caller sees a user-facing message rather than the raw exception.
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
        // Same rule as getCurrentUser: an empty list from the server succeeds, but a missing data
        // field fails even when the code is 200.
        return try {
            // limit, excludeAdmin and gender are passed unchanged, and a null gender is handed to
            // the service as is.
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
            // Only code 200 counts as success here. The response data is ignored and the success
            // value is always true, so callers learn nothing beyond success or failure.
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
            // The order of the branches matters: a present list wins first, then a 200 with no
            // data counts as an empty page, and only other codes fail. For example, code 200 with
            // null data gives success(emptyList()), while code 404 with null data gives a failure
            // carrying the errorHandler message.
            when {
                list != null -> Result.success(list)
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
        
        // Only a code 200 response with a non-empty reasons list is stored in _reportReasons.
        // Empty, failed or thrown responses return an empty list without caching, so the next call
        // asks the server again. Once cached, the list is returned for the life of this
        // repository.
        return try {
            val response = userService.getReportReasons()
            // The safe-call chain is true only when data and reasons are both non-null and reasons
            // has at least one entry.
            if (response.code == 200 && response.data?.reasons?.isNotEmpty() == true) {
                _reportReasons = response.data.reasons
                response.data.reasons
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // Network errors and a server with no reasons look the same to the caller: both give
            // an empty list.
            emptyList()
        }
    }

    /**
     * 举报用户
     */
    suspend fun reportUser(userId: Long, reason: String, description: String? = null): Result<Boolean> {
        // Envelope failures go through errorHandler, but thrown errors are sorted by type below,
        // so each kind gets its own log line and user message.
        return try {
            val response = userService.reportUser(userId, ReportUserRequest(reason, description))
            if (response.code == 200) {
                Result.success(true)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: retrofit2.HttpException) {
            // The error body is parsed as an ApiResponse envelope and its message is shown. A
            // parsed body without a message falls back to the plain failure text. A null body or
            // unparsable JSON falls back to text carrying the HTTP code, so a 429 with a non-JSON
            // body gives the code-tagged text.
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
        // Popup loading never fails. A non-200 code, a null list or any exception all yield an
        // empty list wrapped in success, so a caller's failure branch is never reached.
        return try {
            val response = userService.getPopups()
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
        // The service result is discarded and failures are only logged, so a caller cannot tell
        // whether the view was recorded.
        try {
            userService.markPopupViewed(popupId)
        } catch (e: Exception) {
            android.util.Log.w("UserRepository", "markPopupViewed error: ${e.message}")
        }
    }

    // ========== 匹配（配对话题）功能 ==========

    /** 获取匹配分类列表 */
    suspend fun getMatchCategories(): Result<List<MatchCategory>> {
        // Unlike most fetches, a non-200 envelope or missing data counts as a successful empty
        // category list. Only thrown errors become failures.
        return try {
            val response = userService.getMatchCategories()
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
            // Failure text prefers the server's message, then a fixed fallback; errorHandler is
            // not used in the match-question methods.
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
        // The success value is the server's message text itself, or a default when it is absent.
        // The response data is not read.
        return try {
            val response = userService.createMatchQuestion(request)
            if (response.code == 200) {
                Result.success(response.message ?: "创建成功")
            } else {
                Result.failure(Exception(response.message ?: "创建失败"))
            }
        } catch (e: retrofit2.HttpException) {
            // Same error-body parsing as reportUser, except that a parsed body without a message
            // keeps the HTTP code in the fallback. For example, a 400 whose JSON lacks message
            // yields the text tagged with 400.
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

    /**
     * 提交问答
     */
    suspend fun submitMatchAnswer(request: MatchAnswerRequest): Result<MatchAnswerResponse> {
        // Success needs both code 200 and non-null data. Any other envelope fails with the
        // server's message or a fallback, and thrown errors get their own message appended.
        return try {
            val response = userService.submitMatchAnswer(request)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                Result.failure(Exception(response.message ?: "提交失败"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("提交失败: ${e.message}"))
        }
    }

    /**
     * 获取统计
     */
    suspend fun getMatchStats(): Result<MatchStats> {
        return try {
            val response = userService.getMatchStats()
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                Result.failure(Exception(response.message ?: "获取统计失败"))
            }
        } catch (e: Exception) {
            // The thrown error's details are dropped and nothing is logged; only the fixed text
            // reaches the caller.
            Result.failure(Exception("获取统计失败"))
        }
    }

    /**
     * 获取用户资产
     */
    suspend fun getFinanceAsset(): Result<FinanceAsset> {
        // Like the other payment calls, success needs code 200 plus data, and every other outcome
        // goes through errorHandler.
        return try {
            val response = userService.getFinanceAsset()
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 充值
     */
    suspend fun recharge(amount: Double, paymentChannel: String = "wechat"): Result<RechargeResponse> {
        // amount is sent as a Double without rounding or checks, and paymentChannel is wechat
        // unless the caller gives another.
        return try {
            val request = RechargeRequest(amount = amount, paymentChannel = paymentChannel)
            val response = userService.recharge(request)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 创建订单
     */
    suspend fun createOrder(
        amount: Double,
        description: String = "速配交友金币充值",
        orderType: String = "recharge"
    ): Result<CreateOrderResponse> {
        return try {
            val request = CreateOrderRequest(
                amount = amount,
                description = description,
                orderType = orderType
            )
            // The request values are logged before the call, so a failed order can be matched to
            // its input in the log.
            android.util.Log.d("UserRepository", "createOrder 请求: amount=$amount, description=$description, orderType=$orderType")
            val response = userService.createOrder(request)
            if (response.code == 200 && response.data != null) {
                val data = response.data!!
                // Only the presence of payParams is logged, not its contents.
                android.util.Log.d("UserRepository", "createOrder 成功: orderNo=${data.orderNo}, prepayId=${data.prepayId}, payParams=${data.payParams != null}")
                Result.success(data)
            } else {
                // Failure text tries message, then detail, then a fixed fallback, so a server that
                // fills only detail still shows its own text.
                val msg = response.message ?: response.detail ?: "创建订单失败"
                android.util.Log.e("UserRepository", "createOrder 失败: code=${response.code}, message=$msg")
                Result.failure(Exception(msg))
            }
        } catch (e: retrofit2.HttpException) {
            val code = e.code()
            // An OkHttp response body can be read only once. It is read here into body and reused
            // for both the log line and the JSON parsing below. A failed read yields null.
            val body = try { e.response()?.errorBody()?.string() } catch (_: Exception) { null }
            android.util.Log.e("UserRepository", "createOrder HTTP异常: code=$code, body=$body")
            // 尝试从错误体中提取后端返回的错误信息
            val serverMsg = try {
                if (!body.isNullOrEmpty()) {
                    // JSONObject throws on a body that is not a JSON object, and the catch turns
                    // that into null so the HTTP-code fallback applies. For example, code 502 with
                    // the body Bad Gateway gives the message tagged HTTP 502.
                    val json = org.json.JSONObject(body)
                    // optString yields "" for a missing key, so "message" is used when present and
                    // "detail" is tried next; with neither, the HTTP fallback below applies.
                    json.optString("message", "").ifEmpty { json.optString("detail", "") }.ifEmpty { null }
                } else null
            } catch (_: Exception) { null }
            Result.failure(Exception(serverMsg ?: "创建订单失败 (HTTP $code)"))
        } catch (e: Exception) {
            // Non-HTTP errors are logged with their class name and stack trace, then mapped by
            // errorHandler.
            android.util.Log.e("UserRepository", "createOrder 异常: ${e.javaClass.simpleName}: ${e.message}", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 查询订单状态
     */
    suspend fun queryOrder(orderNo: String): Result<QueryOrderResponse> {
        // orderNo is passed unchanged. The code-200-plus-data rule applies, with errorHandler
        // messages on both failure paths.
        return try {
            val response = userService.queryOrder(orderNo)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 提交提现申请
     */
    suspend fun withdraw(amount: Double): Result<WithdrawResponse> {
        return try {
            // Reading data into a local val lets the compiler smart-cast it after the null check,
            // and the check and the success value use the same read.
            val response = userService.withdraw(WithdrawRequest(amount))
            val data = response.data
            if (response.code == 200 && data != null) {
                Result.success(data)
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
     * 获取充值记录（分页）
     * 返回 (logs, hasMore) 元组，hasMore 根据当前页条数判断
     */
    suspend fun getRechargeLogs(
        page: Int = 1,
        pageSize: Int = 20
    ): Result<Pair<List<RechargeLog>, Boolean>> {
        return try {
            val response = userService.getRechargeLogs(page, pageSize)
            val data = response.data
            if (response.code == 200 && data != null) {
                // 根据返回条数判断是否有更多数据
                val hasMore = data.items.size >= pageSize
                Result.success(Pair(data.items, hasMore))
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
     * 获取消费记录（分页）
     * 返回 (logs, hasMore) 元组，hasMore 根据当前页条数判断
     */
    suspend fun getConsumeLogs(
        page: Int = 1,
        pageSize: Int = 20
    ): Result<Pair<List<ConsumeLog>, Boolean>> {
        return try {
            val response = userService.getConsumeLogs(page, pageSize)
            val data = response.data
            if (response.code == 200 && data != null) {
                // 根据返回条数判断是否有更多数据
                val hasMore = data.items.size >= pageSize
                Result.success(Pair(data.items, hasMore))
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
     * 获取提现手续费配置（通用配置表接口）
     * configKey=withdraw_fee_rate
     * 成功（code=200）：data={ config_key, config_value, description? } 或含 rate 的对象
     * 失败：返回费率为 0.0 的配置
     */
    suspend fun getWithdrawFeeRate(): Result<WithdrawFeeRateConfig> {
        // Every path returns success. A non-200 code, missing data or a thrown error all give a
        // zero rate, so callers cannot tell a missing configuration from a real zero fee.
        return try {
            val response = userService.getConfig("withdraw_fee_rate")
            if (response.code == 200 && response.data != null) {
                val rateInfo = parseFeeRateConfig(response.data)
                Log.d("UserRepository", "提现手续费率解析结果: rate=${rateInfo.rate}, desc=${rateInfo.description}")
                Result.success(rateInfo)
            } else {
                Log.w("UserRepository", "获取提现手续费率失败 code=${response.code}")
                Result.success(WithdrawFeeRateConfig(0.0))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getWithdrawFeeRate error: ${e.message}")
            Result.success(WithdrawFeeRateConfig(0.0))
        }
    }

    /**
     * 稳健解析提现手续费率配置数据
     * 支持字段：config_value / value / 以及含 rate 的对象
     */
    private fun parseFeeRateConfig(data: Any?): WithdrawFeeRateConfig {
        // Tries three shapes in order: a config_value field, then a value field, then the whole
        // object read as WithdrawFeeRateConfig. Any exception is logged, and the result is a
        // zero-rate config.
        if (data == null) return WithdrawFeeRateConfig(0.0)
        try {
            val gson = Gson()
            // Serialising data back to JSON and reading it as a Map puts whatever runtime object
            // the service produced into key-value form. Gson reads JSON numbers in such a map as
            // Double, so 1 becomes 1.0.
            val raw = gson.toJson(data)
            // 尝试按 Map 解析
            val mapType = object : TypeToken<Map<String, Any?>>() {}
            val map = gson.fromJson<Map<String, Any?>>(raw, mapType.type)
            // 优先读取 config_value
            val configValue = map["config_value"]
            if (configValue != null) {
                // A Number config_value is used directly and a String one is parsed; non-numeric
                // text or any other type becomes 0.0. For example, "0.6" gives 0.6 and "abc" gives
                // 0.0.
                val rate = when (configValue) {
                    is Number -> configValue.toDouble()
                    is String -> configValue.toDoubleOrNull() ?: 0.0
                    else -> 0.0
                }
                // With no String description, a label is built from the rate with two decimals, so
                // 0.6 becomes 手续费率 0.60%. The rate is shown as stored, not multiplied by 100. The
                // format uses the default locale, so the decimal separator can differ by device.
                val description = map["description"] as? String ?: "手续费率 ${"%.2f".format(rate)}%"
                return WithdrawFeeRateConfig(rate, description)
            }
            // 其次读取 value
            val value = map["value"]
            // value gets the same Number and String handling as config_value, but the label is
            // always generated and any description field is ignored.
            if (value != null) {
                if (value is Number) {
                    val rate = value.toDouble()
                    return WithdrawFeeRateConfig(rate, "手续费率 ${"%.2f".format(rate)}%")
                }
                if (value is String) {
                    val rate = value.toDoubleOrNull() ?: 0.0
                    return WithdrawFeeRateConfig(rate, "手续费率 ${"%.2f".format(rate)}%")
                }
                // A value that is neither Number nor String is re-serialised and read as
                // WithdrawFeeRateConfig. It is kept only if it yields a positive rate or a
                // description; otherwise parsing falls through to the whole-object attempt.
                val nested = gson.fromJson(gson.toJson(value), WithdrawFeeRateConfig::class.java)
                if (nested.rate > 0.0 || nested.description != null) {
                    return nested
                }
            }
            // 最后按整个对象解析
            val config = gson.fromJson(raw, WithdrawFeeRateConfig::class.java)
            if (config.rate > 0.0 || config.description != null) {
                return config
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "解析手续费配置异常: ${e.message}", e)
        }
        // Reached when no shape produced a usable config or parsing threw.
        return WithdrawFeeRateConfig(0.0)
    }
    /**
     * 获取充值说明协议内容（config_key: agreement_recharge）
     * @return 协议内容字符串或错误提示；失败时返回 Result.failure
     */
    suspend fun getRechargeAgreement(): kotlin.Result<String> {
        // A code 200 with data always succeeds, even when neither config_value nor value is a
        // String. In that case the success value is the placeholder load-failure text. Only
        // non-200 codes, missing data or thrown errors give a failure.
        return try {
            val response = userService.getConfig("agreement_recharge")
            if (response.code == 200 && response.data != null) {
                val gson = Gson()
                val type = object : TypeToken<Map<String, Any?>>() {}
                // Same JSON round trip as parseFeeRateConfig, so a numeric config_value arrives as
                // Double and fails the String cast.
                val map = gson.fromJson<Map<String, Any?>>(gson.toJson(response.data), type.type)
                val content = map["config_value"] as? String
                    ?: (map["value"] as? String)
                    ?: "协议内容加载失败"
                Log.d("UserRepository", "加载充值协议成功")
                kotlin.Result.success(content)
            } else {
                Log.w("UserRepository", "获取充值协议失败 code=${response.code}")
                kotlin.Result.failure(Exception("获取充值协议失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getRechargeAgreement error: ${e.message}")
            kotlin.Result.failure(Exception("加载协议失败: ${e.message}"))
        }
    }

    /**
     * Returns config_value, or value when config_value is absent or null, in whatever type Gson
     * produced: strings stay String, numbers come back as Double, objects as maps and arrays as
     * lists. Every failure, including a non-200 code, yields null.
     */
    suspend fun getConfigValue(configKey: String): Any? {
        return try {
            val response = userService.getConfig(configKey)
            if (response.code == 200 && response.data != null) {
                val gson = com.google.gson.Gson()
                val json = gson.toJson(response.data)
                val configMap: Map<String, Any> = gson.fromJson(json, object : com.google.gson.reflect.TypeToken<Map<String, Any>>() {}.type)
                configMap["config_value"] ?: configMap["value"]
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getConfigValue($configKey) error: ${e.message}")
            null
        }
    }

    /**
     * Like getConfigValue, but only String results are returned. A numeric or object config_value
     * is passed over in favour of a String value field, and the result is null if neither is a
     * String.
     */
    suspend fun getConfigHtml(configKey: String): String? {
        return try {
            val response = userService.getConfig(configKey)
            if (response.code == 200 && response.data != null) {
                val gson = com.google.gson.Gson()
                val json = gson.toJson(response.data)
                val configMap: Map<String, Any> = gson.fromJson(json, object : com.google.gson.reflect.TypeToken<Map<String, Any>>() {}.type)
                (configMap["config_value"] as? String) ?: (configMap["value"] as? String)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getConfigHtml($configKey) error: ${e.message}")
            null
        }
    }

    /**
     * A null categoryId is passed through to the service. A thrown error uses a different fixed
     * text from the non-200 case.
     */
    suspend fun getAdminMatchQuestions(categoryId: Int? = null, page: Int = 1, pageSize: Int = 50): Result<MatchQuestionsPage> {
        return try {
            val response = userService.getAdminMatchQuestions(categoryId, page, pageSize)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "获取问题失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getAdminMatchQuestions error: ${e.message}")
            Result.failure(Exception("获取系统问题失败"))
        }
    }

    /**
     * Resolves the price from whichever key the server fills. The keys tried are value,
     * config_value, coin_price, price and match_single_coin_price, then the first key containing
     * price, then the first containing coin, ignoring case. Unlike the group price methods, an
     * unparsable value is a failure rather than a default.
     */
    suspend fun getMatchSingleCoinPrice(): Result<Int> {
        return try {
            val response = userService.getMatchSingleCoinPrice()
            Log.d("UserRepository", "getMatchSingleCoinPrice response: code=${response.code}, message=${response.message}")
            if (response.code == 200 && response.data != null) {
                // The cast checks only that data is a Map at runtime. Any other payload throws
                // ClassCastException, which the catch below turns into a failure.
                val data = response.data as Map<String, Any?>
                Log.d("UserRepository", "getMatchSingleCoinPrice data keys: ${data.keys}")
                // Every key, value and runtime type is written to the debug log, showing which
                // field the server filled.
                data.entries.forEach { (key, value) ->
                    Log.d("UserRepository", "getMatchSingleCoinPrice data['${key}'] = '${value}' (type: ${value?.javaClass?.simpleName})")
                }
                // Each Elvis step also skips a key that is present with a null value. The
                // substring searches follow the map's iteration order. For example,
                // {"config_value": "5"} resolves to "5" at the second step.
                val rawValue = data["value"]
                    ?: data["config_value"]
                    ?: data["coin_price"]
                    ?: data["price"]
                    ?: data["match_single_coin_price"]
                    ?: data.entries.firstOrNull { it.key.contains("price", ignoreCase = true) }?.value
                    ?: data.entries.firstOrNull { it.key.contains("coin", ignoreCase = true) }?.value
                Log.d("UserRepository", "getMatchSingleCoinPrice resolved rawValue: '$rawValue' (type: ${rawValue?.javaClass?.simpleName})")
                // A String must be a whole integer: "5" gives 5, while "5.0" gives null and so a
                // failure. A Number is truncated, so 5.9 gives 5.
                val price = when (rawValue) {
                    is String -> rawValue.toIntOrNull()
                    is Number -> rawValue.toInt()
                    else -> null
                }
                if (price != null) {
                    Log.d("UserRepository", "getMatchSingleCoinPrice parsed: $price")
                    Result.success(price)
                } else {
                    val errorMsg = "速配费用配置格式错误"
                    Log.e("UserRepository", "getMatchSingleCoinPrice value is not a valid number: '$rawValue' (type: ${rawValue?.javaClass?.name})")
                    Result.failure(Exception(errorMsg))
                }
            } else {
                val errorMsg = "获取速配费用失败: code=${response.code}, message=${response.message}"
                Log.e("UserRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getMatchSingleCoinPrice error: ${e.message}", e)
            Result.failure(Exception("获取速配费用失败: ${e.message}"))
        }
    }

    /**
     * Success needs code 200 and data. HTTP errors surface the server's message from the error
     * body, with the code-tagged text when there is none, and other errors append their own
     * message.
     */
    suspend fun sendMatch(request: MatchSendRequest): Result<MatchSendResponse> {
        return try {
            val response = userService.sendMatch(request)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "发送失败"))
            }
        } catch (e: retrofit2.HttpException) {
            // 解析 HTTP 错误响应中的错误消息
            val errorMessage = try {
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    val gson = com.google.gson.Gson()
                    val errorResponse = gson.fromJson(errorBody, ApiResponse::class.java)
                    errorResponse.message ?: "发送失败 (${e.code()})"
                } else {
                    "发送失败 (${e.code()})"
                }
            } catch (ex: Exception) {
                "发送失败 (${e.code()})"
            }
            Result.failure(Exception(errorMessage))
        } catch (e: Exception) {
            Log.e("UserRepository", "sendMatch error: ${e.message}", e)
            Result.failure(Exception("发送失败: ${e.message}"))
        }
    }

    /**
     * 获取单人 coin 价格
     */
    suspend fun getMatchGroupCoinPricePerPerson(): Result<Int> {
        // Every failure path, including missing keys, unparsable values, non-200 codes and
        // exceptions, returns success with 1, so callers always get a price. For example, "2.5" as
        // a String fails toIntOrNull and gives 1, while 2.5 as a Number gives 2.
        return try {
            val response = userService.getMatchGroupCoinPricePerPerson()
            Log.d("UserRepository", "getMatchGroupCoinPricePerPerson response: code=${response.code}")
            if (response.code == 200 && response.data != null) {
                // The cast to Map<*, *> checks only the runtime type. A non-map payload throws
                // into the catch and also gives 1.
                val data = response.data!! as Map<*, *>
                val coinPrice = data.get("value") ?: data.get("config_value") ?: data.get("coin_price") ?: data.get("price")
                val price = when (coinPrice) {
                    is Number -> {
                        val intPrice = coinPrice.toInt()
                        intPrice
                    }
                    is String -> {
                        val parsed = coinPrice.toIntOrNull()
                        parsed
                    }
                    else -> null
                }
                if (price != null) {
                    Result.success(price)
                } else {
                    Result.success(1)
                }
            } else {
                Result.success(1)
            }
        } catch (e: Exception) {
            Result.success(1)
        }
    }

    /**
     * 获取群发最低消费（单次群发至少 N coin）。
     */
    suspend fun getMatchGroupMinCharge(): Result<Int> {
        // Same shape as the per-person price, but the default is 10 and the keys are value,
        // config_value, min_charge and amount. For example, {"min_charge": 15} gives 15, while
        // {"min_charge": "fifteen"} gives 10.
        return try {
            val response = userService.getMatchGroupMinCharge()
            Log.d("UserRepository", "getMatchGroupMinCharge response: code=${response.code}")
            if (response.code == 200 && response.data != null) {
                val data = response.data!! as Map<*, *>
                val charge = data.get("value") ?: data.get("config_value") ?: data.get("min_charge") ?: data.get("amount")
                val parsed = when (charge) {
                    is Number -> charge.toInt()
                    is String -> charge.toIntOrNull()
                    else -> null
                }
                if (parsed != null) Result.success(parsed) else Result.success(10)
            } else {
                Result.success(10)
            }
        } catch (e: Exception) {
            Result.success(10)
        }
    }
    
    /** 派遣群发匹配邀请。 */
    suspend fun sendGroupMatch(request: MatchGroupSendRequest): Result<MatchGroupSendResponse> {
        // One Gson instance serves both the request log and the error-body parsing below.
        val gson = Gson()
        return try {
            // The full request is written to the debug log as JSON before sending.
            Log.d("UserRepository", "sendGroupMatch request: ${gson.toJson(request)}")
            val response = userService.sendGroupMatch(request)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                val errMsg = response.message ?: "群发失败"
                Log.e("UserRepository", "sendGroupMatch failed: code=${response.code}, message=$errMsg")
                Result.failure(Exception(errMsg))
            }
        } catch (e: retrofit2.HttpException) {
            val code = e.code()
            // The body is read once; a failed read counts as having no body.
            val errorBody = try {
                e.response()?.errorBody()?.string()
            } catch (_: Exception) { null }
            Log.e("UserRepository", "sendGroupMatch HTTP $code, errorBody: $errorBody")
            // A blank body gives text with the HTTP code. Otherwise the JSON detail field decides:
            // a String is shown as is, and a List is joined with "; " from each element's string
            // form, so ["a","b"] gives "a; b". Any other shape, a missing detail or an unparsable
            // body shows the raw body text.
            val errMsg = if (errorBody.isNullOrBlank()) {
                "群发失败 ($code)"
            } else {
                try {
                    val map = gson.fromJson(errorBody, Map::class.java)
                    val detail = map["detail"]
                    when (detail) {
                        is String -> detail
                        is List<*> -> detail.joinToString("; ") { "${it}" }
                        else -> errorBody
                    }
                } catch (_: Exception) { errorBody }
            }
            Result.failure(Exception(errMsg))
        } catch (e: Exception) {
            Log.e("UserRepository", "sendGroupMatch error: ${e.message}", e)
            Result.failure(Exception("群发失败: ${e.message}"))
        }
    }
    
    /**
     * 获取对方发来的匹配邀请列表
     */
    suspend fun getMatchInvitations(status: String? = null, page: Int = 1, pageSize: Int = 20): Result<List<MatchInvitation>> {
        // Only the page's items are returned and the rest of data is dropped. Every failure
        // returns an empty list as success, so an error looks the same as having no invitations.
        return try {
            val response = userService.getMatchInvitations(status, page, pageSize)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!.items)
            } else {
                Result.success(emptyList())
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getMatchInvitations error: ${e.message}")
            Result.success(emptyList())
        }
    }
    
    /**
     * 回答对方发来的匹配题目
     */
    suspend fun answerMatchInvitation(invitationId: Long, request: MatchInvitationAnswerRequest): Result<MatchInvitationResult> {
        // Failure text comes from effectiveMessage, read from the envelope or from the parsed
        // error body, and falls back to fixed text, carrying the HTTP code when the error came
        // from HTTP.
        return try {
            val response = userService.answerMatchInvitation(invitationId, request)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                Result.failure(Exception(response.effectiveMessage ?: "答题失败"))
            }
        } catch (e: retrofit2.HttpException) {
            val errMsg = try {
                val body = e.response()?.errorBody()?.string()
                if (body != null) {
                    val gson = com.google.gson.Gson()
                    val apiResponse = gson.fromJson(body, com.teltera.net.data.model.ApiResponse::class.java)
                     (apiResponse.effectiveMessage ?: "答题失败 (${e.code()})")
                } else {
                     ("答题失败 (${e.code()})")
                }
            } catch (ex: Exception) {
                 ("答题失败 (${e.code()})")
            }
            // The log records the exception's own message, while the caller receives errMsg.
            Log.e("UserRepository", "answerMatchInvitation error: ${e.message}", e)
            Result.failure(Exception(errMsg))
        } catch (e: Exception) {
            Log.e("UserRepository", "answerMatchInvitation error: ${e.message}", e)
            Result.failure(Exception("答题失败: ${e.message}"))
        }
    }

    /** 删除匹配邀请 */
    suspend fun deleteMatchInvitation(invitationId: Long): Result<Boolean> {
        // Only the code decides success; the response data is not read.
        return try {
            val response = userService.deleteMatchInvitation(invitationId)
            if (response.code == 200) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.effectiveMessage ?: "删除失败"))
            }
        } catch (e: HttpException) {
            // Prefer the server's message from the error body, fall back to the HTTP code
            val errorMessage = try {
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    val apiResponse = Gson().fromJson(
                        errorBody,
                        ApiResponse::class.java
                    )
                    apiResponse.effectiveMessage ?: "删除失败 (${e.code()})"
                } else {
                    "删除失败 (${e.code()})"
                }
            } catch (ex: Exception) {
                "删除失败 (${e.code()})"
            }
            Log.e("UserRepository", "deleteMatchInvitation error: ${e.message}", e)
            Result.failure(Exception(errorMessage))
        } catch (e: Exception) {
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
        // Same behaviour as getMatchInvitations: page items only, and every failure becomes an
        // empty successful list.
        return try {
            val response = userService.getMyMatchRecords(status, page, pageSize)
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
        // Only one page is fetched, 100 users by default with admins excluded, so later users need
        // further calls with higher page numbers. Every failure yields an empty successful list.
        return try {
            val response = userService.getAllUsersForMatch(page, pageSize, excludeAdmin)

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
        // Non-200 envelopes go through errorHandler, but thrown errors bypass it and show the
        // exception's own message after a fixed prefix; unblockUser follows the same split.
        return try {
            val response = userService.blockUser(userId)
            if (response.code == 200) {
                Result.success(true)
            } else {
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
        // A 200 with null data yields an empty set. Ids are collected into a Set, so a user listed
        // twice appears once. Non-200 codes and exceptions also yield an empty set as success.
        return try {
            val response = userService.getBlockedUsers()

            if (response.code == 200) {
                val users = response.data ?: emptyList()
                val blockedIds = users.map { it.id }.toSet()
                Result.success(blockedIds)
            } else {
                Result.success(emptySet())
            }
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "getBlockedUsers error: ${e.message}")
            Result.success(emptySet())
        }
    }

    /** 获取已拉黑的用户列表 */
    suspend fun getBlockedUsers(): Result<List<User>> {
        // Reads the same endpoint as getBlockedUserIds but keeps full User objects in server
        // order. Every failure also becomes an empty successful list.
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

package com.teltera.net.data.repository

import com.teltera.net.data.model.CreateOrderRequest
import com.teltera.net.data.model.CreateOrderResponse
import com.teltera.net.data.model.FinanceAsset
import com.teltera.net.data.model.MatchAnswerRequest
import com.teltera.net.data.model.MatchAnswerResponse
import com.teltera.net.data.model.MatchStats
import com.teltera.net.data.model.QueryOrderResponse
import com.teltera.net.data.model.RechargeRequest
import com.teltera.net.data.model.RechargeResponse
import com.teltera.net.data.remote.ErrorHandler
import com.teltera.net.data.remote.UserService

/**
 * Every method wraps a UserService call in a Result, and each failure carries a message meant for
 * display.
 */
class UserRepository(
    private val userService: UserService,
    private val errorHandler: ErrorHandler
) {

    /**
     * 提交问答
     */
    suspend fun submitMatchAnswer(request: MatchAnswerRequest): Result<MatchAnswerResponse> {
        return try {
            val response = userService.submitMatchAnswer(request)
            // Success needs both code 200 and non-null data, so a 200 with a null body is treated
            // as a failure.
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                Result.failure(Exception(response.message ?: "提交失败"))
            }
        } catch (e: Exception) {
            // The original exception message is appended here, while getMatchStats drops it.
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
            Result.failure(Exception("获取统计失败"))
        }
    }

    /**
     * 获取用户资产
     */
    suspend fun getFinanceAsset(): Result<FinanceAsset> {
        return try {
            val response = userService.getFinanceAsset()
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                // Non-200 codes go through ErrorHandler, so the text shown comes from
                // getUserMessage rather than from the raw server message.
                val error = errorHandler.handleResponse<FinanceAsset>(response.code, response.message)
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
        return try {
            val request = RechargeRequest(amount = amount, paymentChannel = paymentChannel)
            val response = userService.recharge(request)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                val error = errorHandler.handleResponse<RechargeResponse>(response.code, response.message)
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
            android.util.Log.d("UserRepository", "createOrder 请求: amount=$amount, description=$description, orderType=$orderType")
            val response = userService.createOrder(request)
            if (response.code == 200 && response.data != null) {
                val data = response.data!!
                // This logs only whether payParams is present, not its contents.
                android.util.Log.d("UserRepository", "createOrder 成功: orderNo=${data.orderNo}, prepayId=${data.prepayId}, payParams=${data.payParams != null}")
                Result.success(data)
            } else {
                // The server message is preferred, then detail, then the fixed text.
                val msg = response.message ?: response.detail ?: "创建订单失败"
                android.util.Log.e("UserRepository", "createOrder 失败: code=${response.code}, message=$msg")
                Result.failure(Exception(msg))
            }
        } catch (e: retrofit2.HttpException) {
            val code = e.code()
            // The error body is read inside its own try so that a failure while reading it gives
            // null and falls through to the fixed HTTP message.
            val body = try { e.response()?.errorBody()?.string() } catch (_: Exception) { null }
            android.util.Log.e("UserRepository", "createOrder HTTP异常: code=$code, body=$body")
            // 尝试从错误体中提取后端返回的错误信息
            val serverMsg = try {
                if (!body.isNullOrEmpty()) {
                    val json = org.json.JSONObject(body)
                    // optString yields "" for a missing key, so "message" is used when present and
                    // "detail" is tried next.
                    json.optString("message", "").ifEmpty { json.optString("detail", "") }
                } else null
            } catch (_: Exception) { null }
            // The fallback keeps the HTTP status code, e.g. "创建订单失败 (HTTP 500)".
            Result.failure(Exception(serverMsg ?: "创建订单失败 (HTTP $code)"))
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "createOrder 异常: ${e.javaClass.simpleName}: ${e.message}", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }

    /**
     * 查询订单状态
     */
    suspend fun queryOrder(orderNo: String): Result<QueryOrderResponse> {
        return try {
            val response = userService.queryOrder(orderNo)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                val error = errorHandler.handleResponse<QueryOrderResponse>(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
}

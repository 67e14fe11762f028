package com.teltera.net.data.repository

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.teltera.net.data.model.ConsumeLog
import com.teltera.net.data.model.RechargeLog
import com.teltera.net.data.model.WithdrawFeeRateConfig
import com.teltera.net.data.model.WithdrawRequest
import com.teltera.net.data.model.WithdrawResponse
import com.teltera.net.data.remote.ErrorHandler
import com.teltera.net.data.remote.UserService

class UserRepository(private val userService: UserService, private val errorHandler: ErrorHandler) {
    /**
     * 提交提现申请
     */
    suspend fun withdraw(amount: Double): Result<WithdrawResponse> {
        return try {
            val response = userService.withdraw(WithdrawRequest(amount))
            val data = response.data
            // A 200 with null data is also treated as an error and goes through the error handler.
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
        return try {
            val response = userService.getConfig("withdraw_fee_rate")
            // Every failure path here returns success with rate 0.0, so callers never see a
            // failure and cannot tell it from a real zero rate.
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
        // A null payload gives the same 0.0 default as a parse failure.
        if (data == null) return WithdrawFeeRateConfig(0.0)
        try {
            val gson = Gson()
            // data arrives as an untyped object, so it is turned back into JSON and re-read as a
            // Map to inspect the keys. Numbers read into Map<String, Any?> come back from Gson as
            // Double.
            val raw = gson.toJson(data)
            // 尝试按 Map 解析
            val mapType = object : TypeToken<Map<String, Any?>>() {}
            val map = gson.fromJson<Map<String, Any?>>(raw, mapType.type)
            // 优先读取 config_value
            val configValue = map["config_value"]
            // config_value wins even when it is not numeric: an object or list here gives rate
            // 0.0, and value and the whole-object forms are never tried.
            if (configValue != null) {
                val rate = when (configValue) {
                    is Number -> configValue.toDouble()
                    is String -> configValue.toDoubleOrNull() ?: 0.0
                    else -> 0.0
                }
                // Without a description the label is built from the rate with two decimals, e.g.
                // rate 0.5 gives "手续费率 0.50%".
                val description = map["description"] as? String ?: "手续费率 ${"%.2f".format(rate)}%"
                return WithdrawFeeRateConfig(rate, description)
            }
            // 其次读取 value
            val value = map["value"]
            if (value != null) {
                if (value is Number) {
                    val rate = value.toDouble()
                    return WithdrawFeeRateConfig(rate, "手续费率 ${"%.2f".format(rate)}%")
                }
                if (value is String) {
                    val rate = value.toDoubleOrNull() ?: 0.0
                    return WithdrawFeeRateConfig(rate, "手续费率 ${"%.2f".format(rate)}%")
                }
                // Any other shape of value is read as a WithdrawFeeRateConfig object. It is only
                // accepted if it has a positive rate or a description.
                val nested = gson.fromJson(gson.toJson(value), WithdrawFeeRateConfig::class.java)
                if (nested.rate > 0.0 || nested.description != null) {
                    return nested
                }
            }
            // 最后按整个对象解析
            val config = gson.fromJson(raw, WithdrawFeeRateConfig::class.java)
            // A zero or missing rate with no description is treated as nothing found and falls
            // through to the 0.0 default.
            if (config.rate > 0.0 || config.description != null) {
                return config
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "解析手续费配置异常: ${e.message}", e)
        }
        return WithdrawFeeRateConfig(0.0)
    }
    /**
     * 获取充值说明协议内容（config_key: agreement_recharge）
     * @return 协议内容字符串或错误提示；失败时返回 Result.failure
     */
    suspend fun getRechargeAgreement(): kotlin.Result<String> {
        return try {
            val response = userService.getConfig("agreement_recharge")
            if (response.code == 200 && response.data != null) {
                val gson = Gson()
                val type = object : TypeToken<Map<String, Any?>>() {}
                val map = gson.fromJson<Map<String, Any?>>(gson.toJson(response.data), type.type)
                // A 200 response with neither string key still succeeds, carrying the placeholder
                // text instead of a failure.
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
}

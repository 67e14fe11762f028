package com.teltera.net.data.repository

import android.util.Log
import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.MatchQuestionsPage
import com.teltera.net.data.model.MatchSendRequest
import com.teltera.net.data.model.MatchSendResponse
import com.teltera.net.data.remote.UserService

class UserRepository(private val userService: UserService) {
    suspend fun getConfigValue(configKey: String): Any? {
        return try {
            val response = userService.getConfig(configKey)
            if (response.code == 200 && response.data != null) {
                val gson = com.google.gson.Gson()
                // Converting to JSON and back yields a plain Map whatever type data has. Gson then
                // reads every number as Double, so 5 comes back as 5.0.
                val json = gson.toJson(response.data)
                val configMap: Map<String, Any> = gson.fromJson(json, object : com.google.gson.reflect.TypeToken<Map<String, Any>>() {}.type)
                // "config_value" takes precedence over "value". If neither key exists, the result
                // is null, the same as a failed request.
                configMap["config_value"] ?: configMap["value"]
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getConfigValue($configKey) error: ${e.message}")
            null
        }
    }

    suspend fun getConfigHtml(configKey: String): String? {
        return try {
            val response = userService.getConfig(configKey)
            if (response.code == 200 && response.data != null) {
                // A non-string config value yields null here instead of being converted to text.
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
            // Callers get a fixed message, and the cause appears only in the log.
            Result.failure(Exception("获取系统问题失败"))
        }
    }

    suspend fun getMatchSingleCoinPrice(): Result<Int> {
        return try {
            val response = userService.getMatchSingleCoinPrice()
            Log.d("UserRepository", "getMatchSingleCoinPrice response: code=${response.code}, message=${response.message}")
            if (response.code == 200 && response.data != null) {
                // If data is not a Map, the cast throws ClassCastException, which the catch below
                // turns into a failure.
                val data = response.data as Map<String, Any?>
                Log.d("UserRepository", "getMatchSingleCoinPrice data keys: ${data.keys}")
                data.entries.forEach { (key, value) ->
                    Log.d("UserRepository", "getMatchSingleCoinPrice data['${key}'] = '${value}' (type: ${value?.javaClass?.simpleName})")
                }
                // Keys are tried in this order and the first non-null value wins, so "value" beats
                // "config_value". The substring fallbacks take the first matching key in the map's
                // iteration order.
                val rawValue = data["value"]
                    ?: data["config_value"]
                    ?: data["coin_price"]
                    ?: data["price"]
                    ?: data["match_single_coin_price"]
                    ?: data.entries.firstOrNull { it.key.contains("price", ignoreCase = true) }?.value
                    ?: data.entries.firstOrNull { it.key.contains("coin", ignoreCase = true) }?.value
                Log.d("UserRepository", "getMatchSingleCoinPrice resolved rawValue: '$rawValue' (type: ${rawValue?.javaClass?.simpleName})")
                // A fractional number is truncated, so 12.7 becomes 12. A string like "12.5" fails
                // toIntOrNull and ends as a failure rather than a price.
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

    suspend fun sendMatch(request: MatchSendRequest): Result<MatchSendResponse> {
        // HttpException must stay caught before the general Exception, or the server's error
        // message would never be read.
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
                // The error body can be read only once, so it is not read anywhere else.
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

}

package com.teltera.net.data.repository

import android.util.Log
import com.google.gson.Gson
import com.teltera.net.data.model.MatchGroupSendRequest
import com.teltera.net.data.model.MatchGroupSendResponse
import com.teltera.net.data.model.MatchInvitation
import com.teltera.net.data.model.MatchInvitationAnswerRequest
import com.teltera.net.data.model.MatchInvitationResult
import com.teltera.net.data.remote.UserService

class UserRepository(private val userService: UserService) {

    /**
     * 获取单人 coin 价格
     */
    suspend fun getMatchGroupCoinPricePerPerson(): Result<Int> {
        return try {
            val response = userService.getMatchGroupCoinPricePerPerson()
            Log.d("UserRepository", "getMatchGroupCoinPricePerPerson response: code=${response.code}")
            if (response.code == 200 && response.data != null) {
                val data = response.data!! as Map<*, *>
                // Keys are tried in this order and the first non-null one wins, so "value" takes
                // priority over "config_value", "coin_price" and "price".
                val coinPrice = data.get("value") ?: data.get("config_value") ?: data.get("coin_price") ?: data.get("price")
                val price = when (coinPrice) {
                    is Number -> {
                        val intPrice = coinPrice.toInt()
                        intPrice
                    }
                    is String -> {
                        // A decimal string such as "12.5" gives null here and so falls back to 1,
                        // while a numeric 12.9 is truncated to 12.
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
            // This method never returns a failure: a non-200 code, a missing or unparseable price,
            // a non-Map body (the cast throws) or a network error all yield 1.
            Result.success(1)
        }
    }

    /**
     * 获取群发最低消费（单次群发至少 N coin）。
     */
    suspend fun getMatchGroupMinCharge(): Result<Int> {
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
            // As with the coin price, every failure path yields the default minimum charge of 10
            // rather than a failure.
            Result.success(10)
        }
    }
    
    /** 派遣群发匹配邀请。 */
    suspend fun sendGroupMatch(request: MatchGroupSendRequest): Result<MatchGroupSendResponse> {
        val gson = Gson()
        return try {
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
            // If reading the error body throws, it is treated as absent and the message shows only
            // the HTTP code.
            val errorBody = try {
                e.response()?.errorBody()?.string()
            } catch (_: Exception) { null }
            Log.e("UserRepository", "sendGroupMatch HTTP $code, errorBody: $errorBody")
            // A string "detail" is used as is, and a list is joined, e.g. ["a", "b"] gives "a; b".
            // Any other shape, or unparseable JSON, falls back to the raw body.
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
        return try {
            val response = userService.getMatchInvitations(status, page, pageSize)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!.items)
            } else {
                Result.success(emptyList())
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "getMatchInvitations error: ${e.message}")
            // Errors are reported as an empty list, so callers cannot tell a failure from having
            // no invitations.
            Result.success(emptyList())
        }
    }
    
    /**
     * 回答对方发来的匹配题目
     */
    suspend fun answerMatchInvitation(invitationId: Long, request: MatchInvitationAnswerRequest): Result<MatchInvitationResult> {
        return try {
            val response = userService.answerMatchInvitation(invitationId, request)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                Result.failure(Exception(response.effectiveMessage ?: "答题失败"))
            }
        } catch (e: retrofit2.HttpException) {
            // If the error body is missing or cannot be parsed, the message falls back to one
            // carrying the HTTP code.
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
            Log.e("UserRepository", "answerMatchInvitation error: ${e.message}", e)
            Result.failure(Exception(errMsg))
        } catch (e: Exception) {
            Log.e("UserRepository", "answerMatchInvitation error: ${e.message}", e)
            Result.failure(Exception("答题失败: ${e.message}"))
        }
    }
    
}

/*
 * Turns failed API outcomes into ApiError values carrying Chinese user-facing text. handleResponse
 * maps a status code and an optional server message, while handleException does the same for a
 * thrown Retrofit HttpException and classes I/O failures as network errors. For HTTP errors, the
 * server's own wording comes from extractErrorBodyMessage. getUserMessage reads the text back from
 * any ApiError. The class keeps no state, so its calls need no fixed order.
 */
package com.teltera.net.data.remote

import android.util.Log
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException

/**
 * 错误处理器
 * 将Exception转换为ApiError（与后端HTTP状态码对齐）
 */
class ErrorHandler {

    /**
     * 处理HTTP响应错误
     * 与后端 HTTPException 状态码对齐
     */
    fun handleResponse(code: Int, message: String?): ApiError {
        // An empty message counts as absent, so the fallback text is used; for example code 404
        // with "" gives the default not-found text.
        val cleanMessage = message?.takeIf { it.isNotEmpty() }
        // Exact codes are tested before the 400..499 range, so 401, 403, 404 and 422 get their own
        // types; another 4xx such as 409 becomes ValidationError, and everything else, such as
        // 502, becomes ServerError with that code.
        return when {
            // A 200 only reaches here when the body lacked data, so it is reported as an unknown
            // error rather than success.
            code == CODE_SUCCESS -> ApiError.UnknownError("请求成功但数据为空")
            code == CODE_UNAUTHORIZED -> ApiError.AuthError(cleanMessage ?: "登录已过期，请重新登录")
            code == CODE_FORBIDDEN -> ApiError.AuthError(cleanMessage ?: "无权限访问")
            code == CODE_NOT_FOUND -> ApiError.NotFoundError(cleanMessage ?: "请求的资源不存在")
            code == CODE_VALIDATION_ERROR -> ApiError.ValidationError(cleanMessage ?: "参数验证失败")
            code == CODE_SERVER_ERROR -> ApiError.ServerError(CODE_SERVER_ERROR, cleanMessage ?: "服务器内部错误，请稍后重试")
            code == CODE_SERVICE_UNAVAILABLE -> ApiError.ServerError(CODE_SERVICE_UNAVAILABLE, cleanMessage ?: "服务暂时不可用")
            code in 400..499 -> ApiError.ValidationError(cleanMessage ?: "请求参数有误")
            else -> ApiError.ServerError(code, cleanMessage ?: "请求失败，错误码：$code")
        }
    }

    /**
     * 处理异常
     */
    fun handleException(throwable: Throwable): ApiError {
        // HttpException is tested first because it carries a status code; the remaining branches
        // only look at the exception type.
        return when (throwable) {
            is HttpException -> {
                val code = throwable.code()
                // Reading the error body consumes it, so it is read once here and the result is
                // reused by every branch.
                val httpMsg = extractErrorBodyMessage(throwable)
                when {
                    code == CODE_UNAUTHORIZED -> ApiError.AuthError(httpMsg ?: "登录已过期，请重新登录")
                    code == CODE_FORBIDDEN -> ApiError.AuthError(httpMsg ?: "无权限访问")
                    code == CODE_NOT_FOUND -> ApiError.NotFoundError(httpMsg ?: "请求的资源不存在")
                    code == CODE_VALIDATION_ERROR -> ApiError.ValidationError(httpMsg ?: "参数验证失败")
                    // Unlike handleResponse, every code from 500 to 599, including 503, lands here
                    // with its real code and one generic fallback.
                    code in CODE_SERVER_ERROR..599 -> ApiError.ServerError(code, httpMsg ?: "服务器错误，请稍后重试")
                    code in 400..499 -> ApiError.ValidationError(httpMsg ?: "请求失败，错误码：$code")
                    else -> ApiError.ServerError(code, httpMsg ?: "请求失败，错误码：$code")
                }
            }
            // 超时和域名解析失败都是 IOException 的子类，需先于 IOException 判断
            is SocketTimeoutException -> ApiError.NetworkError("请求超时，请检查网络连接")
            is UnknownHostException -> ApiError.NetworkError("无法连接到服务器，请检查网络")
            is IOException -> ApiError.NetworkError("网络连接失败，请检查网络设置")
            else -> ApiError.UnknownError("未知错误：${throwable.message}")
        }
    }

    /**
     * 获取用户友好的错误消息
     */
    fun getUserMessage(error: ApiError): String {
        // This when has no else, so a new ApiError subtype will not compile until it gets a branch
        // here.
        return when (error) {
            is ApiError.NetworkError -> error.message
            is ApiError.ServerError -> error.message
            is ApiError.AuthError -> error.message
            is ApiError.ValidationError -> error.message
            is ApiError.NotFoundError -> error.message
            is ApiError.UnknownError -> error.message
        }
    }

    /**
     * The status constants are private, but extractErrorBodyMessage is public in the companion, so
     * callers can use it without an ErrorHandler instance.
     */
    companion object {
        // HTTP状态码对齐后端
        private const val CODE_SUCCESS = 200
        private const val CODE_UNAUTHORIZED = 401
        private const val CODE_FORBIDDEN = 403
        private const val CODE_NOT_FOUND = 404
        private const val CODE_VALIDATION_ERROR = 422
        private const val CODE_SERVER_ERROR = 500
        private const val CODE_SERVICE_UNAVAILABLE = 503

        /**
         * 解析 HttpException 的 error body，提取 message 或 detail 字段
         */
        fun extractErrorBodyMessage(e: HttpException): String? {
            return try {
                // A missing response, missing body or empty body returns null at once; the elvis
                // return leaves the whole function.
                val errorBodyStr = e.response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }
                    ?: return null
                // A body that is not a JSON object throws here, and the outer catch logs it and
                // returns null.
                val json = JSONObject(errorBodyStr)
                // 方式1：错误响应中的 message 字段
                val bodyMsg = json.optString("message", "")
                // A non-empty message field wins over detail.
                if (bodyMsg.isNotEmpty()) return bodyMsg

                // 方式2：detail 字段，可能是字符串或错误列表
                val detail = json.opt("detail")
                // Only a string or an array in detail is used; a missing detail or any other type
                // falls through to null.
                when (detail) {
                    is String -> {
                        if (detail.isNotEmpty()) return detail
                    }
                    is JSONArray -> {
                        // 解析验证错误列表，提取可读信息
                        val fieldNameMap = mapOf(
                            "password" to "密码", "phone" to "手机号", "smsCode" to "验证码",
                            "nickname" to "昵称", "realName" to "真实姓名",
                            "gender" to "性别", "age" to "年龄", "maritalStatus" to "婚姻状态",
                            "province" to "省份", "city" to "城市", "district" to "区县"
                        )
                        val messages = mutableListOf<String>()
                        // Each entry is parsed on its own, so a malformed entry is skipped by the
                        // inner catch and the others still count.
                        for (i in 0 until detail.length()) {
                            try {
                                val item = detail.getJSONObject(i)
                                val locArr = item.optJSONArray("loc")
                                // The field is the last loc element only when loc has at least
                                // two; loc ["body","phone"] gives phone, shown as 手机号, while a
                                // one-element loc gives 参数.
                                val fieldRaw = if (locArr != null && locArr.length() >= 2)
                                    locArr.getString(locArr.length() - 1) else "参数"
                                val fieldName = fieldNameMap[fieldRaw] ?: fieldRaw
                                val msgText = item.optString("msg", "")
                                item.optString("type", "") // consume unused
                                // 提取更友好的错误描述
                                val friendlyMsg = when {
                                    // For example, msg "too short" on password becomes 「密码」too
                                    // short; entries without msg are dropped.
                                    msgText.isNotEmpty() -> "「${fieldName}」${msgText}"
                                    else -> ""
                                }
                                if (friendlyMsg.isNotEmpty()) messages.add(friendlyMsg)
                            } catch (_: Exception) { /* skip */ }
                        }
                        // Messages are joined one per line; an array with no usable entries still
                        // yields a fallback with the HTTP code, never null.
                        return if (messages.isNotEmpty()) messages.joinToString("\n")
                            else "参数验证失败（错误码：${e.code()}）"
                    }
                }
                null
            } catch (e2: Exception) {
                // Any parsing failure yields null, so the caller's default text is used.
                Log.w("ErrorHandler", "解析error body失败", e2)
                null
            }
        }
    }
}

/*
 * A closed set of error kinds; only the server variant carries a numeric code, and every variant
 * carries a message.
 */
package com.teltera.net.data.remote

/**
 * API错误封装
 */
sealed class ApiError {
    data class ServerError(val code: Int, val message: String) : ApiError()
    data class NetworkError(val message: String) : ApiError()
    data class AuthError(val message: String) : ApiError()
    data class ValidationError(val message: String) : ApiError()
    data class NotFoundError(val message: String) : ApiError()
    data class UnknownError(val message: String) : ApiError()
}

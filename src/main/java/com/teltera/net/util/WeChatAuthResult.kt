/*
 * Result of a WeChat authorization: a code, cancellation, denial, or an error message.
 */
package com.teltera.net.util

sealed class WeChatAuthResult {
    data class Success(val code: String) : WeChatAuthResult()
    object Cancelled : WeChatAuthResult()
    object Denied : WeChatAuthResult()
    data class Error(val message: String) : WeChatAuthResult()
}

/*
 * Models the three outcomes of a payment attempt, each tagged with its order type.
 */
package com.teltera.net.util

/**
 * 微信支付结果
 * @param orderType 标识支付来源类型, 供回调接收方区分订单
 */
sealed class WeChatPayResult {
    abstract val orderType: String

    /** 支付来源类型（同 orderType） */
    val bizType: String get() = orderType
    /**
     * True only for `Success`.
     */
    val paid: Boolean get() = this is Success
    /**
     * Null for `Success` and `Cancelled`. `Error` overrides it with its constructor message.
     */
    open val message: String? get() = null

    data class Success(override val orderType: String = "recharge") : WeChatPayResult()
    data class Cancelled(override val orderType: String = "recharge") : WeChatPayResult()
    data class Error(override val message: String, override val orderType: String = "recharge") : WeChatPayResult()
}

package com.teltera.net.util

/**
 * 微信支付结果
 * @param orderType 标识支付来源类型, 供回调接收方区分订单
 */
sealed class WeChatPayResult {
    /**
     * The default matches launchPay's default orderType.
     */
    data class Success(val orderType: String = "recharge") : WeChatPayResult()
    data class Cancelled(val orderType: String = "recharge") : WeChatPayResult()
    data class Error(val message: String, val orderType: String = "recharge") : WeChatPayResult()
}

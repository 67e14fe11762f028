/*
 * Holds one WeChat SDK handle for payments, copies `PayParams` into a `PayReq` and reports
 * outcomes through `payResult`. Without `init`, `launchPay` emits an Error and returns false.
 * `launchPay` stores the order type in a shared field, and the later `onPay*` callbacks tag their
 * results with whatever that field holds then. A second launch before the first callback therefore
 * relabels the first result. Failures found locally are emitted at once with the order type that
 * was passed in.
 */
package com.teltera.net.util

import android.content.Context
import android.util.Log
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.teltera.net.data.model.PayParams
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

private const val TAG = "WeChatPayHelper"

/**
 * 微信支付Helper
 *
 * 管理 IWXAPI 支付实例
 */
object WeChatPayHelper {

    /**
     * A separate handle from the login helper's. Each object creates and registers its own.
     */
    private var wxApi: IWXAPI? = null

    /** 微信支付结果共享流 */
    private val _payResult = MutableSharedFlow<WeChatPayResult>(extraBufferCapacity = 1)
    /**
     * Same flow setup as login: no replay and one buffer slot, so results emitted with no
     * collector are lost.
     */
    val payResult: SharedFlow<WeChatPayResult> = _payResult.asSharedFlow()

    /** 当前订单类型(供回调识别来源) */
    private var currentOrderType: String = "recharge"

    /**
     * 初始化微信支付SDK
     */
    fun init(context: Context) {
        // Only the first call creates and registers the handle.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(
                context.applicationContext,
                "YOUR_WECHAT_APP_ID",
                true
            )
            // The registration result is neither checked nor logged.
            wxApi?.registerApp("YOUR_WECHAT_APP_ID")
            Log.d(TAG, "微信支付SDK初始化 - AppID: YOUR_WECHAT_APP_ID")
        }
    }

    /**
     * 检查微信是否已安装
     */
    fun isWxInstalled(): Boolean {
        // Returns false before `init`.
        return wxApi != null && wxApi!!.isWXAppInstalled
    }

    /**
     * 调起微信支付
     * @param payParams 支付参数
     * @param orderType 订单类型
     * @return true if request sent successfully
     */
    fun launchPay(payParams: PayParams, orderType: String = "recharge"): Boolean {
        // Written before the checks, so it changes even when this launch fails.
        currentOrderType = orderType

        if (wxApi == null) {
            Log.e(TAG, "launchPay失败: wxApi未初始化")
            // Local failures are both emitted and returned, so collectors see them as well as the
            // caller.
            _payResult.tryEmit(WeChatPayResult.Error("微信支付SDK未初始化", orderType))
            return false
        }
        if (!wxApi!!.isWXAppInstalled) {
            Log.w(TAG, "launchPay失败: 微信未安装")
            _payResult.tryEmit(WeChatPayResult.Error("请先安装微信", orderType))
            return false
        }

        // Every field is copied unchanged from `PayParams`. This helper computes no signature of
        // its own.
        val req = PayReq().apply {
            appId = payParams.appId
            partnerId = payParams.partnerId
            prepayId = payParams.prepayId
            packageValue = payParams.packageValue
            nonceStr = payParams.nonceStr
            timeStamp = payParams.timeStamp
            sign = payParams.sign
            signType = payParams.signType
        }

        Log.d(TAG, "调起微信支付: orderType=$orderType, prepayId=${payParams.prepayId}")
        // True only means WeChat accepted the request. The payment outcome arrives later through
        // the `onPay*` methods.
        val result = wxApi!!.sendReq(req)
        Log.d(TAG, "sendReq(PayReq) 结果: $result")

        if (!result) {
            Log.e(
                TAG,
                "sendReq返回false! 可能原因: 1)签名不匹配 2)AppID未审核通过 3)包名不匹配"
            )
            // On a true result nothing is emitted here, and the result waits for a callback.
            _payResult.tryEmit(WeChatPayResult.Error("调起微信支付失败", orderType))
        }
        return result
    }

    /**
     * 支付成功回调
     */
    fun onPaySuccess() {
        Log.d(TAG, "微信支付回调: 支付成功, orderType=$currentOrderType")
        // The order type comes from the last `launchPay` call, not from the callback itself.
        _payResult.tryEmit(WeChatPayResult.Success(currentOrderType))
    }

    /**
     * 用户取消支付
     */
    fun onPayCancelled() {
        Log.d(TAG, "微信支付回调: 用户取消, orderType=$currentOrderType")
        _payResult.tryEmit(WeChatPayResult.Cancelled(currentOrderType))
    }

    /**
     * 支付失败
     */
    fun onPayError(errCode: Int, errStr: String?) {
        Log.e(TAG, "微信支付回调: 失败 - errCode=$errCode, errStr=$errStr, orderType=$currentOrderType")
        // A null `errStr` becomes empty in the message.
        _payResult.tryEmit(WeChatPayResult.Error("微信支付失败($errCode): ${errStr ?: ""}", currentOrderType))
    }

}

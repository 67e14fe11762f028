/*
 * Receives WeChat payment results through this activity's intents and forwards them to
 * WeChatPayHelper before closing. onCreate and onNewIntent both hand the current intent to
 * handleIntent, which calls back onReq or onResp here, and both callbacks end with finish. Only
 * responses of type 5 are acted on. They are split into success, cancel and a catch-all error
 * branch.
 */
package com.h272960704.edq.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.teltera.net.util.WeChatPayHelper

private const val TAG = "WXPayEntryActivity"

/**
 * 微信支付回调 Activity
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    
    private var api: IWXAPI? = null
    
    companion object {
        const val RESULT_CANCEL = -2    // 取消
        const val RESULT_SUCCESS = 0    // 成功
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        Log.d(TAG, "onCreate - intent: $intent")
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api?.handleIntent(intent, this)
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        
        Log.d(TAG, "onNewIntent - intent: $intent")
        
        // Updating the stored intent keeps getIntent pointing at the newest payment callback when
        // the running instance is reused.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }
    
    // 微信发送请求到应用，一般不用管
    override fun onReq(req: BaseReq) {
        Log.d(TAG, "onReq - type: ${req.type}")
        finish()
    }
    
    // 应用接收微信返回，支付结果在这里处理
    override fun onResp(resp: BaseResp) {
        Log.d(TAG, "onResp - type: ${resp.type}, errCode: ${resp.errCode}, errStr: ${resp.errStr}")
        
        when (resp.type) {
            5 -> {  // 微信支付返回
                // Every code except 0 and -2 counts as a failure and reaches onPayError with the
                // code and errStr.
                when (resp.errCode) {
                    RESULT_SUCCESS -> {
                        Log.d(TAG, "支付成功")
                        WeChatPayHelper.onPaySuccess()
                    }
                    RESULT_CANCEL -> {
                        Log.d(TAG, "用户取消支付")
                        WeChatPayHelper.onPayCancelled()
                    }
                    else -> {
                        Log.e(TAG, "支付失败: errCode=${resp.errCode}")
                        WeChatPayHelper.onPayError(resp.errCode, resp.errStr)
                    }
                }
            }
        }
        
        // Responses of any other type are dropped, but the activity still closes.
        finish()
    }
}

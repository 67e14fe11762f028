/*
 * Receives WeChat SDK callbacks through this activity's intents and hands each one on before
 * closing. onCreate and onNewIntent both pass the current intent to handleIntent, which calls back
 * onReq or onResp on this object. Both callbacks end with finish, so the activity lives only for
 * one callback. Login responses go to WeChatLoginHelper by error code, and type-2 responses only
 * produce a toast.
 */
package com.h272960704.edq.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.teltera.net.util.WeChatLoginHelper

private const val TAG = "WXEntryActivity"

/**
 * 微信分享和登录回调 Activity
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    
    private var api: IWXAPI? = null
    
    companion object {
        const val RESULT_CANCEL = -2        // 取消
        const val RESULT_DENIED = -4        // 拒绝授权
        const val RESULT_SUCCESS = 0        // 成功
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        Log.d(TAG, "onCreate - intent: $intent")
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        // The API object has to exist before handleIntent, which parses the intent and calls back
        // onReq or onResp on this handler.
        api?.handleIntent(intent, this)
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        
        Log.d(TAG, "onNewIntent - intent: $intent")
        
        // setIntent keeps getIntent in step with this delivery, not the intent that first launched
        // the activity.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }
    
    // 微信发送请求到应用，一般不用管
    override fun onReq(req: BaseReq) {
        Log.d(TAG, "onReq - type: ${req.type}")
        finish()
    }
    
    // 应用接收微信返回，分享、登录结果在这里处理
    override fun onResp(resp: BaseResp) {
        Log.d(TAG, "onResp - type: ${resp.type}, errCode: ${resp.errCode}, errStr: ${resp.errStr}")
        
        when {
            // 授权登录结果
            resp is SendAuth.Resp -> {
                val authResp = resp
                // Only the first 10 characters of the code reach the log; take returns the whole
                // string when it is shorter, and a null code prints as null.
                Log.d(TAG, "SendAuth.Resp - errCode: ${authResp.errCode}, code: ${authResp.code?.take(10)}..., state: ${authResp.state}")
                // Any code other than the three constants, including other negative values, falls
                // to onAuthError with the SDK's error string.
                when (resp.errCode) {
                    RESULT_DENIED -> WeChatLoginHelper.onAuthDenied()
                    RESULT_CANCEL -> WeChatLoginHelper.onAuthCancelled()
                    RESULT_SUCCESS -> WeChatLoginHelper.onAuthCodeReceived(authResp.code ?: "")
                    else -> WeChatLoginHelper.onAuthError(resp.errCode, resp.errStr)
                }
            }
            // 分享结果
            resp.type == 2 -> {
                val msg = when (resp.errCode) {
                    RESULT_SUCCESS -> "分享成功"
                    RESULT_CANCEL -> "取消分享"
                    RESULT_DENIED -> "分享被拒绝"
                    else -> "分享失败 (${resp.errCode})"
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
        
        // finish runs for every response, including those that match neither branch, which leave
        // only the log line.
        finish()
    }
}

/*
 * Sets up one shared WeChat SDK handle for login, sends an authorization request, and republishes
 * the outcome through a shared flow. `init` must run first, because `isWxInstalled` and
 * `sendLoginRequest` report false while the handle is null. `init` creates and registers the
 * handle, records the MD5 of the app's signing certificate and logs the installed WeChat version.
 * `sendLoginRequest` hands a `SendAuth` request to WeChat. The result arrives later, when outside
 * code calls one of the `onAuth*` methods, and each of those emits a `WeChatAuthResult` to
 * `authCodeResult`.
 */
package com.teltera.net.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The tag is private to this file, which lets WeChatPayHelper.kt declare its own `TAG` in the same
 * package.
 */
private const val TAG = "WeChatLoginHelper"

/**
 * 微信登录Helper
 *
 * 管理 IWXAPI 实例
 */
object WeChatLoginHelper {

    /**
     * Stays null until `init` runs, and `init` never clears it. The SDK-facing methods check it
     * first, so they return false instead of throwing.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Hex MD5 of the first signing certificate. It is null when `init` has not run or the
     * signature could not be read.
     */
    private var appSignature: String? = null

    /** 微信授权结果共享流 */
    private val _authCodeResult = MutableSharedFlow<WeChatAuthResult>(extraBufferCapacity = 1)
    /**
     * The backing flow has no replay and a one-slot buffer. A result emitted while nothing
     * collects is lost, and `tryEmit` drops a value when a slow collector has not yet taken the
     * buffered one.
     */
    val authCodeResult: SharedFlow<WeChatAuthResult> = _authCodeResult.asSharedFlow()

    /**
     * 初始化微信API
     */
    fun init(context: Context) {
        // This guard makes repeat calls do nothing, even when they pass a different Context.
        if (wxApi == null) {
            // The handle outlives any single screen, so it gets the application context rather
            // than the caller's.
            val appContext = context.applicationContext
            wxApi = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID", true)
            // `registerApp` returning false is only logged. `wxApi` stays set, so later requests
            // still go ahead.
            val registerResult = wxApi?.registerApp("YOUR_WECHAT_APP_ID") ?: false
            Log.d(TAG, "微信SDK初始化 - AppID: YOUR_WECHAT_APP_ID, registerApp结果: $registerResult")
            appSignature = getAppSignature(appContext)
            Log.d(TAG, "应用签名(MD5): $appSignature")
            Log.d(TAG, "请确认此签名已注册到微信开放平台 AppID=YOUR_WECHAT_APP_ID 下")

            // 输出微信版本信息
            val wxVersion = try {
                val pm = appContext.packageManager
                // When WeChat is absent this lookup throws, and the catch turns that into "未安装".
                val info = pm.getPackageInfo(
                    "com.tencent.mm",
                    0
                )
                // A null `versionName` becomes "未知".
                info?.versionName ?: "未知"
            } catch (e: Exception) {
                "未安装"
            }
            Log.d(TAG, "微信版本: $wxVersion")
        }
    }

    /**
     * 检查微信是否已安装
     */
    fun isWxInstalled(): Boolean {
        // The short-circuit keeps `!!` from running on a null handle.
        val installed = wxApi != null && wxApi!!.isWXAppInstalled
        Log.d(TAG, "微信是否安装: $installed")
        return installed
    }

    /**
     * 发起微信登录授权
     * @return true if request sent successfully
     */
    fun sendLoginRequest(): Boolean {
        if (wxApi == null) {
            Log.e(TAG, "sendLoginRequest失败: wxApi未初始化")
            return false
        }
        if (!wxApi!!.isWXAppInstalled) {
            Log.w(TAG, "sendLoginRequest失败: 微信未安装")
            return false
        }

        // The supported API level is read only for logging.
        val apiInfo = wxApi!!.wxAppSupportAPI
        Log.d(TAG, "微信已安装, 微信SDK版本: $apiInfo")

        // Asks for user-info scope with a fixed state string.
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wechat_login"
            // 显式指定回调Activity为WXEntryActivity, callbackFlags为0
            options = SendAuth.Options().also {
                it.callbackClassName = "com.h272960704.edq.wxapi.WXEntryActivity"
                it.callbackFlags = 0
            }
        }

        // True only means WeChat accepted the hand-off. The real outcome comes later through the
        // `onAuth*` methods.
        val result = wxApi!!.sendReq(req)
        Log.d(
            TAG,
            "sendReq(SendAuth) 结果: $result | scope=${req.scope} | state=${req.state} | callbackClass=${req.options.callbackClassName} | 签名=$appSignature"
        )
        if (!result) {
            Log.e(
                TAG,
                "sendReq返回false! 可能原因: 1)应用签名与微信开放平台注册不一致 2)AppID未审核通过 3)包名不匹配(packageName=YOUR_WECHAT_APP_ID注册的包名应为applicationId)"
            )
        } else {
            Log.d(TAG, "sendReq返回true, 等待微信回调... 如果微信未弹出, 请检查签名注册是否正确")
        }
        return result
    }

    /**
     * 微信授权成功回调
     */
    fun onAuthCodeReceived(code: String) {
        // Only the length and the first six characters of the code are logged.
        Log.d(TAG, "微信授权成功 - code长度: ${code.length}, code前6位: ${code.take(6)}")
        // The return value of `tryEmit` is ignored, so the buffer rules above can silently drop
        // this result.
        _authCodeResult.tryEmit(WeChatAuthResult.Success(code))
    }

    /**
     * 用户取消授权
     */
    fun onAuthCancelled() {
        Log.d(TAG, "微信授权: 用户取消")
        _authCodeResult.tryEmit(WeChatAuthResult.Cancelled)
    }

    /**
     * 用户拒绝授权
     */
    fun onAuthDenied() {
        Log.d(TAG, "微信授权: 用户拒绝")
        _authCodeResult.tryEmit(WeChatAuthResult.Denied)
    }

    /**
     * 授权失败
     */
    fun onAuthError(errCode: Int, errStr: String?) {
        Log.e(TAG, "微信授权错误 - errCode: $errCode, errStr: $errStr")
        // A null `errStr` becomes empty. For example, errCode -1 with null gives "微信授权失败(-1): ".
        _authCodeResult.tryEmit(WeChatAuthResult.Error("微信授权失败($errCode): ${errStr ?: ""}"))
    }

    /**
     * 获取应用签名(用于在微信开放平台配置)
     */
    private fun getAppSignature(context: Context): String? {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures
            // A null or empty signature array returns null before any hashing.
            if (signatures.isNullOrEmpty()) {
                Log.w(TAG, "未找到应用签名")
                return null
            }
            // Only the first certificate is hashed, even if there are more.
            val signature = signatures[0].toByteArray()
            // 返回MD5签名用于微信开放平台配置
            val md = MessageDigest.getInstance("MD5")
            md.update(signature)
            val digest = md.digest()
            // Each byte becomes two lowercase hex digits, with negative bytes taken as unsigned.
            // For example, -1 becomes "ff" and 10 becomes "0a", so the 16-byte digest gives a
            // 32-character string.
            digest.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // Any failure while reading or hashing is logged and yields null instead of
            // propagating.
            Log.e(TAG, "获取签名失败", e)
            null
        }
    }

    /**
     * 获取应用签名(MD5)
     */
    fun getAppSignatureMd5(): String? = appSignature
}

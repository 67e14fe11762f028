/*
 * Tests the login screen's three routes against the stub: password, SMS code and WeChat. Each
 * route refuses with a toast until agree() ticks the agreement checkbox. The callbacks passed to
 * LoginScreen record where the screen navigates.
 */
package com.teltera.net.ui.auth

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.teltera.net.util.WeChatLoginHelper
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class LoginScreenTest : AuthScreenTest() {
    private fun showLogin() = show {
        LoginScreen({ calls += "main" }, { calls += "register" }, { calls += "complete_profile" })
    }

    /**
     * onNode needs exactly one toggleable node, which is the agreement checkbox. It is scrolled
     * into view first because it may sit below the form.
     */
    private fun agree() = node(isToggleable()).performScrollTo().performClick()

    @Test
    fun passwordLoginShowsTheServersMessageThenGoesToMain() {
        user("13800000001", completed = true)
        showLogin()
        type("手机号", "13800000001")
        type("密码", "wrong123")
        click("登录")
        waitToast("请先阅读并同意用户协议和隐私保护协议")
        agree()
        click("登录")
        waitText("手机号或密码错误")
        type("密码", "abc12345")
        click("登录")
        waitCall("main")
    }

    @Test
    fun smsLoginWithTheSentCodeGoesToProfileCompletion() {
        user("13800000002", completed = false)
        showLogin()
        click("使用验证码登录")
        type("手机号", "13800000002")
        click("获取验证码")
        // The countdown showing 60 means the code request went out, so sentCode can read the code
        // from the stub.
        waitText("60")
        type("验证码", sentCode("13800000002"))
        agree()
        click("登录")
        waitCall("complete_profile")
    }

    @Test
    fun weChatLoginNeedsTheAgreementAndTheWeChatApp() {
        showLogin()
        click("微信登录")
        waitToast("请先阅读并同意用户协议")
        agree()
        click("微信登录")
        waitToast("请先安装微信")
        // what WXEntryActivity relays once WeChat answers: the code goes to the bind check
        WeChatLoginHelper.onAuthCodeReceived("wx-code")
        waitText("微信登录服务暂不可用")
    }
}

/*
 * Tests the registration screen against the stub. A full registration with the sent code returns
 * to login and stores the password. Each client-side check blocks submission with its own message.
 * The code button counts down before it can send again. fill() feeds the fields so that each
 * check's message is reached in turn.
 */
package com.teltera.net.ui.auth

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class RegisterScreenTest : AuthScreenTest() {
    private val phone = "13900000009"

    /**
     * All four fields are replaced each time, so input from an earlier step never carries into the
     * next check.
     */
    private fun fill(phone: String, code: String, password: String, confirm: String) {
        type("手机号", phone); type("验证码", code); type("密码", password); type("确认密码", confirm)
    }

    private fun submitShows(message: String) {
        click("注册")
        waitText(message)
        // Moving the clock forward lets the previous snackbar leave before the next message is
        // awaited, so waitText cannot match a stale one.
        compose.mainClock.advanceTimeBy(5_000) // the snackbar leaves
    }

    @Test
    fun registrationWithTheSentCodeGoesBackToLogin() {
        show { RegisterScreen({ calls += "back" }, { calls += "alt" }) }
        type("手机号", phone)
        click("获取验证码")
        fill(phone, sentCode(phone), "abc12345", "abc12345")
        node(isToggleable()).performScrollTo().performClick()
        click("注册")
        waitCall("back")
        waitToast("注册成功，请登录")
        assertEquals("abc12345", stub.state.userByPhone(phone)?.password)
    }

    @Test
    fun eachCheckStopsRegistrationWithItsMessage() {
        show { RegisterScreen({}, {}) }
        submitShows("请输入手机号")
        fill(phone, "", "abc12345", "abc12345")
        submitShows("请输入验证码")
        fill(phone, "123456", "abc1234", "abc1234")
        submitShows("密码至少需要8个字符")
        fill(phone, "123456", "abcdefgh", "abcdefgh")
        submitShows("密码需同时包含数字和字母")
        fill(phone, "123456", "abc12345", "abc12346")
        submitShows("两次输入的密码不一致")
        fill(phone, "123456", "abc12345", "abc12345")
        // With every field valid, the only check left is the age confirmation, which is never
        // ticked in this test.
        submitShows("请确认已满18周岁")
        // No submission got past the checks, so the stub never created the user.
        assertNull(stub.state.userByPhone(phone))
    }

    @Test
    fun theCodeButtonCountsDownFromSixtyThenSendsAgain() {
        show { RegisterScreen({}, {}) }
        type("手机号", phone)
        click("获取验证码")
        // Right after the code is sent, the button shows 60 and is disabled.
        compose.onNode(hasText("60")).assertIsNotEnabled()
        // After 30 seconds the label no longer reads 60. After 62 seconds in total the countdown
        // has ended, and the button shows its original label and is enabled again.
        compose.mainClock.advanceTimeBy(30_000)
        compose.onNode(hasText("60")).assertDoesNotExist()
        compose.mainClock.advanceTimeBy(32_000)
        compose.onNode(hasText("获取验证码")).assertIsEnabled()
    }
}

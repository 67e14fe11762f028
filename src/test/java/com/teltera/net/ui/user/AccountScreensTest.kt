/*
 * Tests account-security flows in the full app with a logged-in user. The flows are changing the
 * password by current password or by SMS code, refusing invalid new passwords on the client, and
 * deactivating the account. Each test opens a route, types into labelled fields, clicks buttons
 * and waits for toasts. It then checks the backend user record, the navigation back stack or the
 * services started.
 */
package com.teltera.net.ui.user

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltera.net.service.ChatForegroundService
import com.teltera.net.testing.AppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J1.16–1.18: account security, change password (current password or SMS code), deactivation; password rules. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountScreensTest {
    @get:Rule val app = AppRule(loggedIn = true)

    /**
     * Fills both new-password fields, with confirm defaulting to the same value, and submits.
     */
    private fun newPassword(password: String, confirm: String = password) {
        app.type("新密码", password)
        app.type("确认新密码", confirm)
        app.click("保存密码")
    }

    @Test fun changePassword_withCurrentPassword() {
        val nav = app.open("account_security")
        app.click("修改密码")
        app.waitText("当前密码验证")
        app.type("当前密码", "abc12345")
        newPassword("xyz98765")
        app.waitToast("密码修改成功")
        // After success the backend record holds the new password and the screen returns to
        // account_security.
        assertEquals("xyz98765", app.me.password)
        app.until { nav.currentDestination?.route == "account_security" }
    }

    @Test fun changePassword_withSmsCode() {
        app.open("change_password")
        app.click("短信验证码验证")
        app.waitText("验证码将发送至 13800000001")
        app.click("获取验证码")
        app.waitText("60s")
        // The code is read from the backend's last SMS for this number, so the typed value is the
        // one the server will accept.
        app.type("短信验证码", app.backend.state.lastSmsCode("13800000001")!!)
        newPassword("xyz98765")
        app.waitToast("密码修改成功")
        assertEquals("xyz98765", app.me.password)
    }

    @Test fun passwordRules_refuseBeforeAnyRequest() {
        app.open("change_password")
        app.waitText("当前密码验证")
        newPassword("abcd1234")
        // With no current password typed, the save is refused before any length or character rule
        // is checked.
        app.waitToast("请输入当前密码")
        app.type("当前密码", "abc12345")
        // Each case breaks one rule. 7 characters is too short, and "a1" repeated 32 times plus
        // "b" is 65 characters, one over 64. Letters only or digits only lack the mix, and a
        // confirmation one character longer does not match.
        listOf(
            Triple("abc1234", "abc1234", "新密码长度不能少于8位"),
            Triple("a1".repeat(32) + "b", "", "新密码长度不能超过64位"),
            Triple("abcdefgh", "abcdefgh", "新密码需同时包含数字和字母"),
            Triple("12345678", "12345678", "新密码需同时包含数字和字母"),
            Triple("abcd1234", "abcd12345", "两次输入的新密码不一致")
        ).forEach { (password, confirm, message) ->
            newPassword(password, confirm)
            app.waitToast(message)
        }
        // None of the refused attempts changed the server's password.
        assertEquals("abc12345", app.me.password)
    }

    @Test fun deactivate_clearsToLogin_andStopsChatService() {
        val nav = app.open("deactivate_account")
        app.waitText("验证码将发送至 13800000001")
        app.click("获取验证码")
        app.waitText("60s")
        // The deactivation code is looked up under its own deactivate purpose, separate from other
        // SMS codes.
        app.type("短信验证码", app.backend.state.lastSmsCode("13800000001", "deactivate")!!)
        app.click("注销账号")
        app.click("确认注销")
        app.until { nav.currentDestination?.route == "login" }
        assertTrue(app.me.deactivated)
        // Only one routed entry, login, is left, so the back stack was cleared down to it.
        assertEquals(1, nav.currentBackStack.value.count { it.destination.route != null })
        val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Drains every started service intent and requires one of them to carry the chat service's
        // stop action.
        assertTrue(generateSequence { shadowOf(ctx).nextStartedService }.any { it.action == ChatForegroundService.ACTION_STOP })
    }
}

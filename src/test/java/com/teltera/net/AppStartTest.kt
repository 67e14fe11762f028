package com.teltera.net

import android.app.Application
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.teltera.net.service.ChatForegroundService
import com.teltera.net.testing.AppRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    @get:Rule val app = AppRule()

    @Test
    fun firstStartShowsTheAgreementThenLogin() {
        app.waitText("暂不使用")
        app.click("隐私保护协议")
        app.click("我已阅读并同意")
        app.waitFor { app.compose.onAllNodesWithText("暂不使用").fetchSemanticsNodes().isEmpty() }
        app.waitText("手机号")
        app.compose.onAllNodesWithText("登录")[0].assertExists()
    }
}

@RunWith(RobolectricTestRunner::class)
class LoggedInStartTest {
    @get:Rule val app = AppRule(loggedIn = true)

    @Test
    fun aForceLogoutFrameShowsTheDialogAndLeadsBackToLogin() {
        // the chat service that logging in started connects the socket
        val application = ApplicationProvider.getApplicationContext<Application>()
        app.waitFor { shadowOf(application).peekNextStartedService() != null }
        Robolectric.buildService(ChatForegroundService::class.java, shadowOf(application).nextStartedService).create().startCommand(0, 1)
        app.waitFor { Thread.sleep(20); app.backend.sockets.online(app.user.id) }

        app.api("POST", "api/user/login", mapOf("phone" to app.user.phone, "password" to app.user.password))
        app.waitText("您的账号已在其他设备登录")
        app.click("确定")
        app.waitText("手机号")
        // the message is not replayed to the next start of the screen
        app.compose.activityRule.scenario.recreate()
        app.waitText("手机号")
        assertTrue(app.compose.onAllNodesWithText("您的账号已在其他设备登录").fetchSemanticsNodes().isEmpty())
    }
}

package com.teltera.net

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.teltera.net.service.ChatForegroundService
import com.teltera.net.testing.AppRule
import com.teltera.net.testing.TestUser
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Reads both texts of the first start's agreement to their end and accepts it; the login form follows. */
private fun AppRule.acceptAgreement() {
    waitText("暂不使用")
    for (tab in listOf("隐私保护协议", "用户协议")) { // each text read to its end, as a person would
        click(tab)
        compose.onAllNodes(hasScrollAction() and hasAnyAncestor(isDialog())).fetchSemanticsNodes().forEach { node ->
            compose.onNode(SemanticsMatcher("scrollable ${node.id}") { it.id == node.id })
                .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 1e6f) }
        }
    }
    click("我已阅读并同意")
    waitFor { compose.onAllNodesWithText("暂不使用").fetchSemanticsNodes().isEmpty() }
    waitText("手机号")
}

/** Accepts the agreement and logs in as [AppRule.user]. */
private fun AppRule.acceptAndLogIn() {
    acceptAgreement()
    type("手机号", user.phone)
    type("密码", user.password)
    compose.onNode(isToggleable()).performScrollTo().performClick()
    click("登录")
}

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    private lateinit var member: TestUser
    @get:Rule val app = AppRule {
        member = registerUser("13900000002", gender = 2, nickname = "小芳")
        backend.state.users.getValue(member.id).verified = true
        api("POST", "api/posts", mapOf("content" to "周末一起去爬山吧"), member.token)
    }

    @Test
    fun firstStartShowsTheAgreementThenLogin() {
        app.acceptAgreement()
        app.compose.onAllNodesWithText("登录")[0].assertExists()
    }

    @Test
    fun aRegisteredUserLogsInToTheHomeTabWithMembersAndPosts() {
        app.acceptAndLogIn()
        app.waitText("小芳")
        app.waitText("周末一起去爬山吧")
        app.compose.onNode(hasText("首页") and isSelected()).assertExists()
    }
}

@RunWith(RobolectricTestRunner::class)
class ChatPushStartTest {
    private lateinit var partner: TestUser
    @get:Rule val app = AppRule {
        partner = registerUser("13900000002", gender = 2, nickname = "小芳")
        launchIntent.putExtra("chatPartnerId", partner.id)
    }

    @Test
    fun aChatIntentOpensThatChatOnceLoggedIn() {
        app.waitText("暂不使用")
        assertTrue(app.compose.onAllNodes(hasContentDescription("更多")).fetchSemanticsNodes().isEmpty())
        app.acceptAndLogIn()
        app.waitFor { app.compose.onAllNodes(hasContentDescription("更多")).fetchSemanticsNodes().isNotEmpty() }
        app.waitText("小芳")
    }
}

@RunWith(RobolectricTestRunner::class)
class SystemPushStartTest {
    @get:Rule val app = AppRule(loggedIn = true) { launchIntent.putExtra("type", "system") }

    @Test
    fun aSystemMessageIntentOpensTheMessagesTab() {
        app.waitFor { app.compose.onAllNodes(hasText("消息") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
    }
}

@RunWith(RobolectricTestRunner::class)
class SystemNoticeStartTest {
    @get:Rule val app = AppRule(loggedIn = true) { backend.state.notify(user.id, null, "旧通知", "已有的未读通知", "system") }

    /** The 消息 tab's badge: in the tab (a selectable node), beside its label. */
    private fun badge(count: String) = app.waitFor {
        app.compose.onAllNodes(hasText(count) and hasAnyAncestor(isSelectable()), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun aNoticeFiledWhileTheMainScreenShowsIsAlertedWithinAPeriod() {
        badge("1") // the count the main screen loaded
        app.backend.state.notify(app.user.id, null, "反馈已收到", "感谢您的反馈", "system")
        app.compose.mainClock.advanceTimeBy(31_000)
        badge("2")
        val posted = shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java))
        app.waitFor { posted.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "您有 2 条新的系统消息" } }
    }
}

@RunWith(RobolectricTestRunner::class)
class LoggedInStartTest {
    @get:Rule val app = AppRule(loggedIn = true)

    @Test
    fun eachBottomTabOpens() {
        app.closeFirstStartPopups()
        for (tab in listOf("社区", "消息", "我的", "首页")) {
            app.click(tab)
            app.waitFor { app.compose.onAllNodes(hasText(tab) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun theLoginsPopupsShowInTurnAndTheInvitationOpensMatchCreate() {
        app.click("我知道了")
        app.waitText("周末相亲会")
        app.click("参与创建") // once the fullscreen popup has closed at the end of its countdown
        app.waitText("提交自定义问题")
        app.waitFor { app.backend.state.users.getValue(app.user.id).viewedPopups == setOf(1, 2, 3) }
    }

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

/*
 * Shows the personal centre as the base class's signed-in user, with callbacks that record which
 * entry was opened. Tests tap each entry in turn and edit the nickname both inline and on the
 * profile page. They also log out, change the avatar through the image picker and open the
 * real-name status page. Then they check the recorded calls, the stub's user record, the stored
 * token or the started service.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithText
import com.teltera.net.service.ChatForegroundService
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class PersonalCenterScreenTest : UserScreenTest() {
    /**
     * Entries are appended in click order, so the assertion compares the exact sequence.
     */
    private val opened = mutableListOf<String>()

    private fun showCenter() = show {
        PersonalCenterScreen(
            onNavigateToAuth = { opened += "auth" }, onNavigateToRealNameAuth = { opened += "status" },
            onNavigateToLogin = { opened += "login" }, onNavigateToProfile = { opened += "profile" },
            onNavigateToLifePhotos = { opened += "photos" }, onNavigateToSettings = { opened += "settings" },
            onNavigateToWallet = { opened += "wallet" }, onNavigateToMyPosts = { opened += "posts" },
            onNavigateToMyQuestionSets = { opened += "sets" }
        )
    }

    @Test
    fun showsMeAndOpensEntries() {
        showCenter()
        waitText("阿明")
        waitText("已实名认证")
        listOf("实名认证", "我的资料", "生活照", "我的动态", "我的题库", "我的钱包", "设置").forEach { click(it) }
        // For a verified user, 实名认证 goes to the status callback, not the auth callback.
        assertEquals(listOf("status", "profile", "photos", "posts", "sets", "wallet", "settings"), opened)
    }

    @Test
    fun editsNickname() {
        showCenter()
        waitText("阿明")
        click("阿明")
        // Tapping the nickname shows an editable copy of it; the last matching node is taken as
        // that field.
        compose.onAllNodesWithText("阿明").onLast().performTextReplacement("小明")
        click("保存")
        waitFor { me.nickname == "小明" }
        waitText("小明")
    }

    @Test
    fun showsTheNicknameEditedOnAnotherPageOnReturn() {
        // A snapshot-state flag swaps between the centre and the edit page in one composition, so
        // returning shows the centre again, and it must display the changed nickname.
        var editing by mutableStateOf(false)
        show {
            if (editing) EditProfileScreenBasic(onBack = { editing = false })
            else PersonalCenterScreen({}, {}, {}, onNavigateToProfile = { editing = true })
        }
        click("我的资料")
        waitText("阿明")
        // Picks the editable node that also shows 昵称 among its texts.
        compose.onNode(hasSetTextAction() and hasText("昵称")).performTextReplacement("李雷")
        click("保存")
        // 我的钱包 appearing again shows the centre is back on screen.
        waitText("我的钱包")
        waitText("李雷")
    }

    @Test
    fun logoutClearsLoginAndStopsChatService() {
        showCenter()
        waitText("阿明")
        click("退出登录")
        click("确定")
        waitFor { "login" in opened }
        // After logout no token is stored.
        assertNull(runBlocking { authRepository.getToken().first() })
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        // The first service started after logout is the chat service with its stop action.
        assertEquals(ChatForegroundService.ACTION_STOP, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun changesAvatar() {
        showCenter()
        waitText("阿明")
        compose.onAllNodesWithContentDescription("头像").onFirst().performClick()
        click("更换头像")
        pickImage("avatar.png")
        // Waits up to 30 s for the icon described as 保存 to appear after the image is picked.
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("保存").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("保存").performClick()
        // The saved avatar URL points into the stub's uploads path.
        waitFor { me.avatar?.startsWith(stub.baseUrl + "uploads/") == true }
        // Nothing described as 关闭 may remain on screen after saving.
        waitFor { compose.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun unverifiedStatusLeadsToAuth() {
        // Clearing verified before showing makes the status page show the unverified state and its
        // 去认证 button.
        me.verified = false
        var toAuth = false
        show { RealNameAuthStatusScreen(onBack = {}, onNavigateToAuth = { toAuth = true }) }
        waitText("未实名认证")
        click("去认证")
        assertEquals(true, toAuth)
    }
}

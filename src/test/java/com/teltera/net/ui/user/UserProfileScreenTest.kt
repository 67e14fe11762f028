/*
 * Checks the page that shows another user. showHer seeds a second user with an occupation and
 * shows UserProfileScreen for her, with callbacks that append to calls. It then waits until her
 * nickname is shown and the screen's AuthViewModel has loaded the signed-in user. Tests drive the
 * "更多" overflow menu and check the stub's following, blocked and report records, or the order of
 * the recorded callbacks.
 */
package com.teltera.net.ui.user

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.ui.auth.AuthViewModel
import com.teltera.stub.server.UserRec
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class UserProfileScreenTest : UserScreenTest() {
    /**
     * Records each navigation callback as it fires, so the order of taps can be compared.
     */
    private val calls = mutableListOf<String>()

    private fun showHer(): UserRec {
        val her = user("13800000002", "小红", 2)
        her.profile["occupation"] = "教师"
        lateinit var auth: AuthViewModel
        show {
            auth = hiltViewModel() // the screen's own: its gates read the signed-in user that it loads
            UserProfileScreen(her.id, onBack = {}, onNavigateToUserPosts = { calls += "posts $it" },
                onSpeedMatch = { calls += "match ${it.id}" }, onSendMessage = { calls += "chat ${it.id}" })
        }
        waitText("小红")
        // Until currentUser is non-null, taps on gated actions could happen before the screen
        // knows who is signed in.
        waitFor { auth.currentUser.value != null }
        return her
    }

    private fun menu(item: String) {
        compose.onNodeWithContentDescription("更多").performClick()
        click(item)
    }

    @Test
    fun showsProfileAndFollows() {
        val her = showHer()
        waitText("教师", substring = true)
        menu("关注")
        waitFor { her.id in me.following }
        // The menu is opened again to see that its follow item has turned into "取消关注".
        compose.onNodeWithContentDescription("更多").performClick()
        waitText("取消关注")
    }

    @Test
    fun blocksAfterConfirm() {
        val her = showHer()
        menu("拉黑")
        click("确定")
        waitFor { her.id in me.blocked }
        // assertIsNotEnabled throws while the button is still enabled, so runCatching turns it
        // into a condition that can be polled.
        compose.waitUntil(30_000) { runCatching { compose.onNodeWithText("发送消息").assertIsNotEnabled() }.isSuccess }
    }

    @Test
    fun reportsWithReason() {
        val her = showHer()
        menu("举报")
        waitText("虚假资料")
        click("虚假资料")
        click("提交举报")
        // The report must carry both the blocked user's id as target and the chosen reason.
        waitFor { stub.state.reports.any { it["target"] == her.id && it["reason"] == "虚假资料" } }
        waitText("举报已提交，感谢您的反馈")
    }

    @Test
    fun opensPostsMatchAndChat() {
        val her = showHer()
        menu("查看帖子")
        click("邀约见面")
        click("发送消息")
        // The three taps must each fire their own callback once, in tap order, with her id.
        assertEquals(listOf("posts ${her.id}", "match ${her.id}", "chat ${her.id}"), calls)
    }
}

/*
 * Runs the whole app through AppRule with a stored session whose user's profile is marked
 * incomplete, so the app moves on from login to the two-step profile screen. One test completes
 * the profile and reaches main. Another backs out to login, finishes the profile again, and checks
 * that back on main finishes the activity. A third emits a forced logout after clearing the
 * session and checks that the login form appears and stays.
 */
package com.teltera.net.ui.auth

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltera.net.GlobalEventManager
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.testing.AppRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The sign-in routes as MainActivity joins them, with a stored session. */
@RunWith(AndroidJUnit4::class)
class SignInFlowTest {
    /**
     * The lambda marks the session user's profile as incomplete in the backend state.
     */
    @get:Rule val app = AppRule(loggedIn = true) { backend.state.users[user.id]!!.profileCompleted = false }

    /**
     * Idles the main looper on every poll so that pending UI work runs before the test checks that
     * the text is gone.
     */
    private fun gone(text: String) = app.compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        app.compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    private fun completeProfile() {
        app.type("昵称", "小周")
        app.click("男"); app.click("未婚")
        app.type("年龄", "30")
        app.click("请选择省份"); app.click("上海")
        app.click("请选择城市"); app.click("上海")
        app.click("下一步")
        app.click("完成")
        // The profile title disappearing shows that the app has moved on from the profile screen.
        gone("完善个人资料")
    }

    @Test
    fun aSessionWithoutProfileCompletesItInTwoStepsAndReachesMain() {
        app.waitText("完善个人资料 (1/2)")
        completeProfile()
        assertEquals("资料已保存", ShadowToast.getTextOfLatestToast())
        assertTrue(app.backend.state.users[app.user.id]!!.profileCompleted)
    }

    @Test
    fun backingOutOfTheProfileStepLeavesNoneOfItBelowMain() {
        app.waitText("完善个人资料 (1/2)")
        app.compose.onNodeWithContentDescription("返回").performClick()
        // login carries the stored session on to the profile step once more
        app.waitFor { app.compose.onAllNodesWithText("微信登录").fetchSemanticsNodes().isEmpty() }
        completeProfile()
        val activity = app.compose.activity
        // Back on main must finish the activity. If a profile screen were left underneath, it
        // would take the press instead.
        app.compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aForcedLogoutLeadsToTheLoginFormAndStaysThere() {
        app.waitText("完善个人资料") // the stored session goes on from login
        runBlocking { // as the chat socket does when the account signs in elsewhere
            val store = DataStoreManager(ApplicationProvider.getApplicationContext())
            // The stored token and user id are overwritten before the event is emitted, so login
            // finds no session to carry forward.
            store.saveToken("")
            store.saveUserId(0)
            GlobalEventManager.emitForceLogout("您的账号已在其他设备登录")
        }
        app.waitText("您的账号已在其他设备登录")
        app.click("确定")
        app.waitText("微信登录")
        // Moving the clock two seconds forward and checking again shows that the login form is not
        // replaced shortly after it appears.
        app.compose.mainClock.advanceTimeBy(2_000)
        app.waitText("微信登录")
    }
}

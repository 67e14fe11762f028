/*
 * Runs HomeScreen against a BackendStub seeded with three users and one post, using Hilt-injected
 * repositories and hand-built view models. showHome sets the base URL property, resets the
 * DataStore, injects, seeds, logs in and composes. The tests then click through the UI and assert
 * on the server's recorded state or on the callback names gathered in calls. The composition
 * switches from the home tab to PostDetailScreen once openedPost gets a value from the HomeScreen
 * callback that receives it. waitFor idles the main looper while polling, because replies resume
 * there.
 */
package com.teltera.net.ui.home

import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.teltera.net.data.repository.AuthRepository
import com.teltera.net.data.repository.PostRepository
import com.teltera.net.data.repository.UserRepository
import com.teltera.net.testing.freshDataStore
import com.teltera.net.ui.auth.AuthViewModel
import com.teltera.net.ui.post.PostDetailScreen
import com.teltera.net.ui.post.PostViewModel
import com.teltera.stub.server.BackendStub
import com.teltera.stub.server.PostRec
import com.teltera.stub.server.UserRec
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home tab with its real HomeViewModel and repositories against the backend stand-in. */
@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class HomeScreenTest {
    /**
     * Hilt's rule runs first (order 0), so injection is available before the compose rule starts.
     */
    @get:Rule(order = 0) val hilt = HiltAndroidRule(this)
    @get:Rule(order = 1) val compose = createComposeRule()
    @Inject lateinit var authRepository: AuthRepository
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var postRepository: PostRepository
    /**
     * Each test instance starts its own server at construction, and close shuts it after the test.
     */
    private val server = BackendStub.start()
    /**
     * Records which HomeScreen callbacks fired, in order, for the navigation assertion.
     */
    private val calls = mutableListOf<String>()
    /**
     * Compose state, so setting it from a callback recomposes the setContent lambda into the
     * detail screen.
     */
    private var openedPost by mutableStateOf<Long?>(null)

    @After fun close() = server.close()

    /**
     * Gives the user the server's next id and the password secret1, sets nickname and gender on
     * its profile, and stores it in the server's user map so login can find it.
     */
    private fun user(phone: String, nickname: String, gender: Int) = UserRec(server.state.nextId(), phone, "secret1").also {
        it.profile["nickname"] = nickname
        it.profile["gender"] = gender
        server.state.users[it.id] = it
    }

    /**
     * Logs in a man beside a woman (小红) and a man (老王, author of the one post) and shows the home tab, which
     * gives way to the post detail screen when it opens a post.
     */
    private fun showHome(): Pair<UserRec, UserRec> {
        // Set before hilt.inject(), which provides the repositories that talk to this server.
        System.setProperty("teltera.base_url", server.baseUrl)
        freshDataStore()
        hilt.inject()
        val me = user("13800000001", "阿明", 1)
        val her = user("13800000002", "小红", 2)
        val him = user("13800000003", "老王", 1)
        // The only post, keyed by its id 9 and written by him. The first waitFor in showHome waits
        // for its text.
        server.state.posts[9L] = PostRec(9L, him.id, "周末去爬山", emptyList(), null)
        // getOrThrow fails setup at once on a failed login, instead of letting the UI wait out the
        // timeout.
        runBlocking { authRepository.login(me.phone, "secret1").getOrThrow() }
        compose.setContent {
            val postId = openedPost
            if (postId != null) PostDetailScreen(postId, {}, {}, {}, remember { PostViewModel(postRepository, userRepository) },
                remember { AuthViewModel(authRepository, userRepository) })
            else HomeScreen({ calls += "marriage" }, {}, { calls += "my" }, {}, {}, {}, { openedPost = it }, {}, {}, { calls += "auth" },
                remember { HomeViewModel(postRepository, userRepository) })
        }
        // Both the feed's post and her entry must have loaded before any test clicks.
        waitFor("周末去爬山")
        waitFor("小红")
        return me to her
    }

    /** Runs the main looper meanwhile: the stand-in's replies resume there. */
    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        // idle() drains the pending main-looper messages on each poll. Without it, replies posted
        // there would never run and the wait would time out.
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun showsFeedAndFollowsAndReportsFromMemberDetail() {
        val (me, her) = showHome()
        compose.onNodeWithText("欢迎加入", substring = true).assertExists()
        // Only the opposite sex is listed: 老王 appears once, as the post's author.
        compose.onAllNodesWithText("老王").fetchSemanticsNodes().let { assertEquals(1, it.size) }

        compose.onNodeWithText("小红").performClick()
        waitFor("发送消息")
        compose.onNodeWithText("关注").performClick()
        waitFor("取消关注")
        // Confirms the follow reached the server: her id must be a key in my following map.
        assertEquals(true, server.state.users[me.id]!!.following.containsKey(her.id))

        compose.onNodeWithText("举报").performClick()
        waitFor("虚假资料")
        compose.onNodeWithText("虚假资料").performClick()
        compose.onNodeWithText("提交举报").performClick()
        // The report is checked in server state, not in UI text, so the wait polls until the
        // reports list fills.
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); server.state.reports.isNotEmpty() }
        // single() also fails if more than one report was filed.
        assertEquals(listOf(her.id, "虚假资料"), server.state.reports.single().let { listOf(it["target"], it["reason"]) })
    }

    @Test
    fun announcementOpensOnThePostDetailScreen() {
        showHome()
        // Clicking the announcement switches to PostDetailScreen. 评论 (0) signals that details
        // loaded, and the announcement text must still be shown there.
        compose.onNodeWithText("欢迎加入", substring = true).performClick()
        waitFor("评论 (0)")
        compose.onNodeWithText("欢迎加入", substring = true).assertExists()
    }

    @Test
    fun marriageMatchingWaitsForRealNameButMyMatchingDoesNot() {
        showHome()
        // The seeded user is never marked verified, so this click is expected to prompt with 去认证
        // instead of calling the marriage callback.
        compose.onNodeWithText("婚恋速配").performClick()
        compose.onNodeWithText("去认证").performClick()
        compose.onNodeWithText("我的速配").performClick()
        // marriage never appears: 去认证 fired the auth callback, and 我的速配 fired my.
        assertEquals(listOf("auth", "my"), calls)
    }
}

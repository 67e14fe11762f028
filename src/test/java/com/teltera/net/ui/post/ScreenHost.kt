/*
 * Base class for the post-screen tests. Before each test it resets the data store, registers the
 * dialog idling resource and points the base URL property at a newly started backend stub. It then
 * creates and logs in the signed-in user. show and showRoute put content on screen, and st reads
 * stub state while holding its lock. The wait and tap helpers wrap the compose rule, with a 30
 * second limit on polling.
 */
package com.teltera.net.ui.post

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.espresso.IdlingRegistry
import com.teltera.net.CommentReplyRoute
import com.teltera.net.PostDetailRoute
import com.teltera.net.PublishPostRoute
import com.teltera.net.WalletComposable
import com.teltera.net.data.repository.AuthRepository
import com.teltera.net.testing.DialogLayout
import com.teltera.net.testing.bindComposeMainToThisTest
import com.teltera.net.testing.freshDataStore
import com.teltera.net.testing.showInHost
import com.teltera.stub.server.BackendStub
import com.teltera.stub.server.StubState
import com.teltera.stub.server.UserRec
import dagger.hilt.android.testing.HiltAndroidRule
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.shadows.ShadowToast

/** A screen with its real Hilt view models against the backend stand-in, signed in as [me]. */
abstract class ScreenTest {
    /**
     * Hilt must apply before the compose rule, so injection is done before any content is set; the
     * order values fix this.
     */
    @get:Rule(order = 0) val hilt = HiltAndroidRule(this)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @Inject lateinit var authRepository: AuthRepository
    /**
     * Every test instance starts its own stub, which stop closes.
     */
    val stub: BackendStub = BackendStub.start()
    lateinit var me: UserRec

    /**
     * Users take ids from the stub's shared counter, are marked verified and profile-complete, and
     * are stored with the same fixed password.
     */
    fun user(phone: String, nickname: String, gender: Int) = UserRec(stub.state.nextId(), phone, "secret1").also {
        it.profile["nickname"] = nickname; it.profile["gender"] = gender; it.verified = true; it.profileCompleted = true
        stub.state.users[it.id] = it
    }

    @Before fun signIn() {
        freshDataStore()
        IdlingRegistry.getInstance().register(DialogLayout)
        // Set before inject and login run, so the login request and the injected objects see this
        // test's stub URL.
        System.setProperty("teltera.base_url", stub.baseUrl)
        me = user("13800000001", "阿明", 1)
        hilt.inject()
        // Blocks the test thread until login completes; getOrThrow fails the setup if the stub
        // refuses it.
        runBlocking { authRepository.login(me.phone, me.password).getOrThrow() }
    }

    @After fun stop() {
        // Unregistering keeps this test's idling resource from carrying over into later tests.
        IdlingRegistry.getInstance().unregister(DialogLayout)
        stub.close()
    }

    fun show(content: @Composable () -> Unit) {
        bindComposeMainToThisTest()
        showInHost(content)
    }

    /**
     * This area's routes with their route classes, registered as TelteRaNavHost does, opened at [route] above a
     * start page "首页"; "auth" is a stand-in page "实名认证页".
     */
    fun showRoute(route: String, around: @Composable (@Composable () -> Unit) -> Unit = { it() }) = show {
        around {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                composable("home") { Text("首页") }
                composable("auth") { Text("实名认证页") }
                // Each route hands its composable scope and back stack entry to the app's route
                // class.
                composable("post_detail/{postId}") { PostDetailRoute(nav)(this, it) }
                composable("comment_replies/{postId}/{commentId}/{commentJson}") { CommentReplyRoute(nav)(this, it) }
                composable("publish_post") { PublishPostRoute(nav)(this, it) }
                composable("wallet") { WalletComposable(nav)(this, it) }
            }
            // Navigating once after the graph exists leaves home beneath the opened route, so
            // going back shows 首页.
            LaunchedEffect(Unit) { nav.navigate(route) }
        }
    }

    /**
     * Locking on the state object keeps test reads and writes from interleaving with other code
     * that locks it.
     */
    fun <T> st(read: StubState.() -> T): T = synchronized(stub.state) { stub.state.read() }
    /**
     * Each poll first waits for compose to go idle, so conditions see the result of pending
     * recomposition; waitUntil throws after 30 000 ms.
     */
    fun until(condition: () -> Boolean) = compose.waitUntil(30_000) { compose.waitForIdle(); condition() }
    fun waitText(text: String, substring: Boolean = false) =
        until { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    fun waitIcon(description: String) =
        until { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
    fun tap(text: String) = compose.onNodeWithText(text).performClick()
    fun tapIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()
    /**
     * Returns the text of the latest toast, or null when none has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}

/*
 * Serves as the base class for the sign-in screen tests. Each subclass gets Hilt injection, an
 * empty compose rule that attaches to the activity showInHost launches, and its own BackendStub.
 * Before each test the data store is reset and the base URL is pointed at the stub. Helpers add
 * users to the stub, sign in through the real AuthRepository, and wait for each node before typing
 * into or clicking it. Screens report navigation by appending a name to calls, and waitCall polls
 * that list.
 */
package com.teltera.net.ui.auth

import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.teltera.net.data.repository.AuthRepository
import com.teltera.net.testing.freshDataStore
import com.teltera.net.testing.showInHost
import com.teltera.stub.server.BackendStub
import com.teltera.stub.server.UserRec
import dagger.hilt.android.testing.HiltAndroidRule
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** One sign-in screen with its real Hilt view model against the backend stand-in. */
@Config(qualifiers = "w360dp-h800dp")
abstract class AuthScreenTest {
    @get:Rule(order = 0) val hilt = HiltAndroidRule(this)
    /**
     * createEmptyComposeRule has no activity of its own; it finds the one that show() launches.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    val stub: BackendStub = BackendStub.start()
    val calls = mutableListOf<String>()
    @Inject lateinit var authRepository: AuthRepository

    @Before fun pointAtStub() { freshDataStore(); System.setProperty("teltera.base_url", stub.baseUrl) }
    @After fun stop() = stub.close()

    /**
     * Puts the user straight into the stub's users map with a fixed password, which signIn and the
     * password-login tests then use.
     */
    fun user(phone: String, completed: Boolean) = UserRec(stub.state.nextId(), phone, "abc12345").also {
        it.profileCompleted = completed
        stub.state.users[it.id] = it
    }

    /**
     * inject() has to run before authRepository is touched. getOrThrow makes a failed sign-in
     * throw and stop the test at once.
     */
    fun signIn(u: UserRec) {
        hilt.inject()
        runBlocking { authRepository.login(u.phone, u.password).getOrThrow() }
    }

    fun show(content: @Composable () -> Unit) { showInHost(content) }

    /** The node once it is there (a screen just shown may not have composed yet). */
    fun node(matcher: SemanticsMatcher) = compose.onNode(matcher).also {
        // onNode is lazy, so the wait inside also still completes before the caller acts on the
        // returned node.
        waitFor { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }
    fun type(label: String, text: String) = node(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    /**
     * Only enabled, clickable nodes match. A disabled button therefore makes click wait and time
     * out instead of pressing it.
     */
    fun click(text: String) = node(hasClickAction() and hasText(text) and isEnabled()).run {
        runCatching { performScrollTo() } // a bottom bar or dialog has nothing to scroll
        performClick()
    }
    fun waitText(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /** Waits for [done], running the main looper meanwhile (network replies resume there). */
    fun waitFor(done: () -> Boolean) = compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    fun waitCall(name: String) = waitFor { name in calls }
    fun waitToast(text: String) = waitFor { ShadowToast.showedToast(text) }
    /**
     * Returns the last code the stub recorded for this phone, so after a resend the newest code is
     * used.
     */
    fun sentCode(phone: String): String {
        waitFor { stub.state.smsCodes.any { it.phone == phone } }
        return stub.state.smsCodes.last { it.phone == phone }.code
    }
}

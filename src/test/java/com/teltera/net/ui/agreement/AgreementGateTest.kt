/*
 * Tests the agreement dialog with a real AgreementViewModel, built from injected UserService and
 * DataStoreManager, against a BackendStub whose config holds a long user agreement. The test seeds
 * the stub, points the base URL at it, resets the data store, injects, and then composes the
 * dialog only while the view model's accepted flag is false. Opening only the short privacy tab
 * keeps Accept disabled. Scrolling the long user text to its end enables Accept, and clicking it
 * makes the dialog disappear.
 */
package com.teltera.net.ui.agreement

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.UserService
import com.teltera.net.testing.freshDataStore
import com.teltera.stub.server.BackendStub
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Accept opens only once both texts were read to the end: a long one scrolled, a short one shown. */
@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class AgreementGateTest {
    /**
     * Hilt must inject before the compose rule builds anything, so it has order 0 and compose has
     * order 1.
     */
    @get:Rule(order = 0) val hilt = HiltAndroidRule(this)
    @get:Rule(order = 1) val compose = createComposeRule()
    @Inject lateinit var userService: UserService
    @Inject lateinit var dataStoreManager: DataStoreManager
    /**
     * The stub starts when the test instance is created, so each test gets its own server, which
     * close() shuts down after the test.
     */
    private val server = BackendStub.start()

    @After fun close() = server.close()

    @Test
    fun acceptNeedsBothTextsReadToTheEnd() {
        // Eighty repeated paragraphs make the user text long enough to need scrolling, and the
        // first and last paragraphs mark where it starts and ends. The HTML is paired with a
        // second string that matches the tab label the test clicks later.
        server.state.config["agreement_user"] = ("<p>第一条</p>" + "<p>条款内容</p>".repeat(80) + "<p>最后一条</p>") to "用户协议"
        // The property is set before hilt.inject(), so objects created during injection can
        // already see the stub's URL.
        System.setProperty("teltera.base_url", server.baseUrl)
        freshDataStore()
        hilt.inject()
        runBlocking { dataStoreManager.clearAll() } // a first start: nothing stored by earlier tests
        val vm = AgreementViewModel(userService, dataStoreManager)
        compose.setContent {
            val user by vm.userAgreement.collectAsState()
            val privacy by vm.privacyPolicy.collectAsState()
            val loading by vm.isLoading.collectAsState()
            val accepted by vm.isAgreementAccepted.collectAsState()
            // Because loadAgreements sits inside remember, it runs once on the first composition
            // and not again on each recomposition.
            remember { vm.loadAgreements() }
            if (!accepted) AgreementFullScreenDialog(user, privacy, loading, onAccept = vm::acceptAgreement, onReject = {})
        }
        // Seeing the first paragraph means the user text has loaded. If it never appears,
        // waitUntil fails after 30 seconds.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("第一条", substring = true).fetchSemanticsNodes().isNotEmpty() }
        val accept = compose.onNodeWithText("我已阅读并同意")
        compose.onNodeWithText("隐私保护协议").performClick()
        compose.onNodeWithText("不会向第三方出售", substring = true).assertExists()
        accept.assertIsNotEnabled() // the short privacy text is read, the long user text is not

        compose.onNodeWithText("用户协议").performClick()
        // A scroll of 1e6 pixels is clamped at the end of the scrollable text, so the whole user
        // agreement counts as read.
        compose.onNode(hasScrollAction()).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 1e6f) }
        accept.assertIsEnabled().performClick()
        // Accepting is stored, and the stored flag closes the gate as in the app's host.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("我已阅读并同意").fetchSemanticsNodes().isEmpty() }
    }
}

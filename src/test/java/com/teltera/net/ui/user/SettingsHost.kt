package com.teltera.net.ui.user

import android.content.pm.ActivityInfo
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.teltera.net.AboutRouteContent
import com.teltera.net.AccountSecurityRoute
import com.teltera.net.FeedbackRouteContent
import com.teltera.net.HelpRoute
import com.teltera.net.NavNotificationSettingsContent
import com.teltera.net.NavSettingsContent
import com.teltera.net.PrivacyRoute
import com.teltera.net.SystemNotificationRoute
import com.teltera.net.data.remote.ApiConfig
import com.teltera.net.data.repository.AuthRepository
import com.teltera.stub.server.BackendStub
import com.teltera.stub.server.StubState
import com.teltera.stub.server.UserRec
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.testing.HiltAndroidRule
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Hilt host activity for the settings routes under test. */
@AndroidEntryPoint(ComponentActivity::class)
class SettingsHostActivity : Hilt_SettingsHostActivity()

/**
 * The settings routes with their route classes, as TelteRaNavHost registers them, with real Hilt view
 * models against the backend stand-in, signed in as [me].
 */
abstract class SettingsTest {
    @get:Rule(order = 0) val hilt = HiltAndroidRule(this)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @Inject lateinit var authRepository: AuthRepository
    val stub: BackendStub = BackendStub.start()
    val me = UserRec(stub.state.nextId(), "13800000001", "abc12345").also { stub.state.users[it.id] = it }
    lateinit var nav: NavHostController
    lateinit var activity: SettingsHostActivity

    @Before fun signIn() {
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, stub.baseUrl)
        hilt.inject()
        runBlocking { authRepository.login(me.phone, me.password).getOrThrow() }
    }

    @After fun stop() = stub.close()

    fun open(route: String) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = SettingsHostActivity::class.java.name; packageName = app.packageName
        })
        ActivityScenario.launch(SettingsHostActivity::class.java).onActivity {
            activity = it
            it.setContent {
                nav = rememberNavController()
                NavHost(nav, startDestination = "start") {
                    composable("start") { Text("start") }
                    composable("login") { Text("登录页") }
                    composable("settings") { NavSettingsContent(nav)(this, it) }
                    composable("notification_settings") { NavNotificationSettingsContent(nav)(this, it) }
                    composable("system_notification") { with(SystemNotificationRoute(nav)) { invoke(it) } }
                    composable("account_security") { with(AccountSecurityRoute(nav)) { invoke(it) } }
                    composable("help") { with(HelpRoute(nav)) { invoke(it) } }
                    composable("privacy") { with(PrivacyRoute(nav)) { invoke(it) } }
                    composable("about") { AboutRouteContent(nav)(this, it) }
                    composable("feedback") { FeedbackRouteContent(nav)(this, it) }
                }
            }
        }
        compose.waitForIdle()
        compose.runOnUiThread { nav.navigate(route) }
    }

    fun <T> st(read: StubState.() -> T): T = synchronized(stub.state) { stub.state.read() }
    fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    fun waitText(text: String, substring: Boolean = false) =
        until { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    fun tap(text: String) { waitText(text); compose.onAllNodesWithText(text)[0].performClick() }
    fun waitToast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }
    fun route() = nav.currentDestination?.route
}

package com.teltera.net.testing

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingResource
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.teltera.net.GlobalEventManager
import com.teltera.net.MainActivity
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.ApiConfig
import com.teltera.net.util.PushClickRouter
import com.teltera.stub.server.BackendStub
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * paging-compose runs on AndroidUiDispatcher.Main, created once per process on the Choreographer of the
 * test that first used it; Robolectric gives each test a new one, so bind Main to this test's.
 * Compose's GlobalSnapshotManager, which applies state written outside composition (a click's) so that it
 * recomposes, is started once per process on the Main of that time: once an ended test's looper dropped its
 * dispatch, it never ran again and only a test's waitForIdle applied such state. The next setContent starts it
 * anew on this test's Main.
 */
fun bindComposeMainToThisTest() {
    val main = AndroidUiDispatcher::class.java.getDeclaredConstructor(Choreographer::class.java, Handler::class.java)
        .apply { isAccessible = true }.newInstance(Choreographer.getInstance(), Handler(Looper.getMainLooper()))
    val lazy = AndroidUiDispatcher::class.java.getDeclaredField("Main\$delegate").apply { isAccessible = true }.get(null)
    lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, main + main.frameClock)
    val manager = "androidx.compose.ui.platform.GlobalSnapshotManager"
    val observers = Class.forName("androidx.compose.runtime.snapshots.SnapshotKt").getDeclaredField("globalWriteObservers")
        .apply { isAccessible = true }
    observers.set(null, (observers.get(null) as List<*>).filterNot { it!!.javaClass.name.startsWith(manager) })
    for (flag in listOf("started", "sent"))
        (Class.forName(manager).getDeclaredField(flag).apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
}

/**
 * The app's DataStore (preferencesDataStore) is one per process and bound to the files of the test that first
 * used it; an edit that an ended test left waiting on its main looper would hold its write lock for every later
 * test. Each test starts with its own, in its own files.
 */
fun freshDataStore() {
    val delegate = Class.forName("com.teltera.net.data.pref.DataStoreManagerKt").getDeclaredField("dataStore\$delegate")
        .apply { isAccessible = true }.get(null)
    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
}

/** Robolectric never draws dialog windows, and Compose lays out there on draw: lay them out while waiting. */
object DialogLayout : IdlingResource {
    override fun getName() = "dialog layout"
    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    override fun isIdleNow(): Boolean {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        fun layout(v: View) {
            if (v is ViewRootForTest && v.view.isAttachedToWindow && v.hasPendingMeasureOrLayout) v.measureAndLayoutForTest()
            if (v is ViewGroup) for (i in 0 until v.childCount) layout(v.getChildAt(i))
        }
        views.forEach { layout(it as View) }
        return true
    }
}

/** A user registered (profile completed) through the stand-in's HTTP API; [token] is a live login. */
data class TestUser(val id: Long, val phone: String, val password: String, val token: String)

/**
 * The whole app against the backend stand-in, for Robolectric tests under the manifest's TelteRaApp:
 * `@get:Rule val app = AppRule(loggedIn = true) { registerUser("13900000002", gender = 2) }` starts [backend]
 * (BackendStub, `teltera.base_url` pointed at it), clears the app's stored state, registers [user]
 * (13800000001 / abc12345, male), with [loggedIn] stores that login and the accepted agreement as the app does,
 * runs [seed] (which may add extras to [launchIntent]), then launches MainActivity with [launchIntent] in [compose]
 * (`app.compose.onNodeWithText(…)`). [api] calls the stand-in as a client would; [backend].state holds what it
 * stored (e.g. `lastSmsCode(phone)`). [waitFor]/[waitText] wait; [click] and [type] act as a person would.
 */
class AppRule(private val loggedIn: Boolean = false, private val seed: AppRule.() -> Unit = {}) : TestRule {
    lateinit var backend: BackendStub
        private set
    lateinit var user: TestUser
        private set
    lateinit var launchIntent: Intent
        private set
    lateinit var compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>
        private set

    private val backendRule = object : ExternalResource() {
        override fun before() {
            backend = BackendStub.start()
            freshDataStore()
            System.setProperty(ApiConfig.BASE_URL_PROPERTY, backend.baseUrl)
            // process-wide state outlives one test under Robolectric: start each test as a fresh install
            val store = DataStoreManager(ApplicationProvider.getApplicationContext())
            runBlocking { store.clearAll() }
            // FileProvider keeps for the process the roots it resolved first: an earlier test's cache dir
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            PushClickRouter.pendingChatUserId.value = null
            PushClickRouter.pendingSystemMessage.value = false
            GlobalEventManager.clearForceLogout()
            user = registerUser("13800000001")
            if (loggedIn) runBlocking {
                store.saveUserId(user.id)
                store.saveToken(user.token)
                store.savePhone(user.phone)
                store.savePassword(user.password)
                store.setAgreementAccepted(true)
            }
            seed()
            bindComposeMainToThisTest()
        }

        override fun after() = backend.close()
    }

    override fun apply(base: Statement, description: Description): Statement {
        launchIntent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // as createAndroidComposeRule<MainActivity>(), with the launch intent the seed can still change
        compose = AndroidComposeTestRule(ActivityScenarioRule(launchIntent)) { rule ->
            var activity: MainActivity? = null
            rule.scenario.onActivity { activity = it }
            activity!!
        }
        return RuleChain.outerRule(backendRule).around(compose).apply(base, description)
    }

    /** Registers [phone] (SMS code read from the stand-in), logs in and completes the profile. */
    fun registerUser(phone: String, password: String = "abc12345", gender: Int = 1, nickname: String = "用户" + phone.takeLast(4)): TestUser {
        api("POST", "api/auth/send-sms", mapOf("phone" to phone, "type" to "register"))
        api("POST", "api/user/register", mapOf("phone" to phone, "password" to password, "sms_code" to backend.state.lastSmsCode(phone, "register")))
        val login = api("POST", "api/user/login", mapOf("phone" to phone, "password" to password)).getAsJsonObject("data")
        val token = login["token"].asString
        api("POST", "api/user/complete-profile", mapOf("nickname" to nickname, "gender" to gender, "marital_status" to "未婚",
            "province" to "北京市", "city" to "北京市"), token)
        return TestUser(login.getAsJsonObject("user")["id"].asLong, phone, password, token)
    }

    /** Waits (30 s) until [done], running the main looper meanwhile (network replies resume there). */
    fun waitFor(done: () -> Boolean) = compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    fun waitText(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** The first node matching [matcher], once there is one (a screen just opened may still be loading). */
    private fun first(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).also {
        waitFor { it.fetchSemanticsNodes().isNotEmpty() }
    }.onFirst()

    fun click(text: String) = first(hasClickAction() and hasText(text) and isEnabled())
        .apply { runCatching { performScrollTo() } }.performClick()

    fun type(label: String, text: String) = first(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /** Closes the stand-in's popups that follow a login, in turn: the announcement, the fullscreen one, the invitation. */
    fun closeFirstStartPopups() {
        click("我知道了")
        click("周末相亲会")
        click("稍后")
    }

    /** One JSON request to the stand-in; returns its envelope {code, message, data}. */
    fun api(method: String, path: String, body: Any? = null, token: String? = null): JsonObject {
        val request = Request.Builder().url(backend.baseUrl + path)
            .method(method, body?.let { Gson().toJson(it).toRequestBody("application/json".toMediaType()) })
        token?.let { request.header("Authorization", "Bearer $it") }
        return http.newCall(request.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    private companion object {
        val http = OkHttpClient()
    }
}

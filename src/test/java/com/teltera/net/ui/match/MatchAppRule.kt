/*
 * Builds the rule the match tests share: Hilt outermost, then a resource that starts a BackendStub
 * and stores a logged-in user, then a compose rule that launches MatchTestActivity. The backend
 * setup runs before the activity launch. This way the base URL property, the registered activity
 * and the stored token are already in place when the activity starts. registerUser and api call
 * the server directly with JSON over OkHttp, so tests can create other users and data without the
 * UI.
 */
package com.teltera.net.ui.match

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.ApiConfig
import com.teltera.net.testing.freshDataStore
import com.teltera.stub.server.BackendStub
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.testing.HiltAndroidRule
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

/** An empty Hilt activity that hosts the match routes in these tests. */
@AndroidEntryPoint(ComponentActivity::class)
class MatchTestActivity : Hilt_MatchTestActivity()

/**
 * A registered account as registerUser returns it. token is the bearer token api attaches.
 */
data class TestUser(val id: Long, val phone: String, val password: String, val token: String)

/**
 * The match screens with their Hilt view models against the backend stand-in: starts [backend], points
 * `teltera.base_url` at it, registers and logs in [user] (13800000001, male) as the app stores a login, and
 * launches [MatchTestActivity] in [compose] under HiltTestApplication.
 */
class MatchAppRule(test: Any) : TestRule {
    private val hilt = HiltAndroidRule(test)
    /**
     * Assigned in before(); reading it earlier throws because it is lateinit.
     */
    lateinit var backend: BackendStub
        private set
    lateinit var user: TestUser
        private set
    val compose = createAndroidComposeRule<MatchTestActivity>()

    private val backendRule = object : ExternalResource() {
        override fun before() {
            backend = BackendStub.start()
            freshDataStore()
            System.setProperty(ApiConfig.BASE_URL_PROPERTY, backend.baseUrl)
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            // Robolectric's package manager must know MatchTestActivity before the compose rule
            // can launch it.
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, MatchTestActivity::class.java))
            val store = DataStoreManager(context)
            user = registerUser("13800000001", gender = 1)
            // clearAll runs first, then the id and token are saved, so the app starts logged in as
            // user and not as an earlier session.
            runBlocking {
                store.clearAll()
                store.saveUserId(user.id)
                store.saveToken(user.token)
            }
        }

        override fun after() = backend.close()
    }

    /**
     * hilt wraps backendRule, which wraps compose. The activity therefore starts after the backend
     * and stored login exist, and the backend closes only after the compose rule has finished.
     */
    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(hilt).around(backendRule).around(compose).apply(base, description)

    /** Registers [phone] (SMS code read from the stand-in), logs in and completes the profile. */
    fun registerUser(phone: String, gender: Int = 1, password: String = "abc12345"): TestUser {
        // Registering needs the code the server generated for this phone and the register type,
        // read straight from its state.
        api("POST", "api/auth/send-sms", mapOf("phone" to phone, "type" to "register"))
        api("POST", "api/user/register", mapOf("phone" to phone, "password" to password, "sms_code" to backend.state.lastSmsCode(phone, "register")))
        val login = api("POST", "api/user/login", mapOf("phone" to phone, "password" to password)).getAsJsonObject("data")
        val token = login["token"].asString
        // The nickname is 用户 plus the phone's last four digits; for example, 13900000002 gives
        // 用户0002, which tests click by name.
        api("POST", "api/user/complete-profile", mapOf("nickname" to "用户" + phone.takeLast(4), "gender" to gender,
            "marital_status" to "未婚", "province" to "北京市", "city" to "北京市"), token)
        return TestUser(login.getAsJsonObject("user")["id"].asLong, phone, password, token)
    }

    /** One JSON request to the stand-in; returns its envelope {code, message, data}. */
    fun api(method: String, path: String, body: Any? = null, token: String? = null): JsonObject {
        // Paths have no leading slash, so baseUrl must end in one for the concatenation to form a
        // valid URL.
        val request = Request.Builder().url(backend.baseUrl + path)
            .method(method, body?.let { Gson().toJson(it).toRequestBody("application/json".toMediaType()) })
        token?.let { request.header("Authorization", "Bearer $it") }
        // Parses the reply whatever the HTTP status, and use closes the response. A reply that is
        // not a JSON object makes asJsonObject throw.
        return http.newCall(request.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    private companion object {
        /**
         * One client shared by every rule instance.
         */
        val http = OkHttpClient()
    }
}

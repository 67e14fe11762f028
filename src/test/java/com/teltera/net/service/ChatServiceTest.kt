/*
 * Runs the chat foreground service and the HMS token service under Hilt against a BackendStub.
 * Before each test, a user is logged in through the injected AuthRepository. The tests then check
 * that a message another user sends over the stub's HTTP API reaches the service and shows as a
 * chat notification, and that a new push token is uploaded. The stub is started when the test
 * instance is built and closed after each test.
 */
package com.teltera.net.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.teltera.net.data.remote.ApiConfig
import com.teltera.net.data.repository.AuthRepository
import com.teltera.net.testing.freshDataStore
import com.teltera.stub.server.BackendStub
import com.teltera.stub.server.UserRec
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class ChatServiceTest {
    @get:Rule val hilt = HiltAndroidRule(this)
    @Inject lateinit var authRepository: AuthRepository

    /**
     * The property is set at construction, before logIn calls hilt.inject, so the injected clients
     * use the stub's URL.
     */
    private val server = BackendStub.start().also { System.setProperty(ApiConfig.BASE_URL_PROPERTY, it.baseUrl) }
    private lateinit var me: UserRec

    /**
     * Takes the id from the stub's counter and puts the user straight into its users map, skipping
     * registration.
     */
    private fun user(phone: String) = UserRec(server.state.nextId(), phone, "secret1").also { server.state.users[it.id] = it }

    /**
     * Polls up to 100 times, sleeping 100 ms between tries, for about 10 s in all. It idles the
     * main looper each time and returns the first non-null value, otherwise it throws.
     */
    private fun <T : Any> waitFor(what: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    @Before fun logIn() {
        // Gives this test its own DataStore before injection, replacing the one bound to an
        // earlier test's files.
        freshDataStore()
        hilt.inject()
        me = user("13800000001")
        runBlocking { authRepository.login(me.phone, "secret1").getOrThrow() }
    }

    @After fun stop() = server.close()

    @Test fun loggedInServiceConnectsAndNotifiesAMessageFromAnotherUser() {
        // Registers the token in the stub directly, so the raw HTTP call below is authenticated as
        // the other user.
        val other = user("13800000002").also { server.state.tokens["other-token"] = it.id }
        val service = Robolectric.buildService(ChatForegroundService::class.java,
            Intent().setAction(ChatForegroundService.ACTION_START)).create().startCommand(0, 1)
        // takeIf turns false into null, so waitFor keeps polling until the user's socket is
        // online.
        waitFor { server.sockets.online(me.id).takeIf { it } }

        OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "api/chat/send")
            .header("Authorization", "Bearer other-token")
            .post("""{"to_user_id":${me.id},"content":"你好"}""".toRequestBody("application/json".toMediaType()))
            .build()).execute().close()

        val manager = ApplicationProvider.getApplicationContext<HiltTestApplication>().getSystemService(NotificationManager::class.java)
        val shown = waitFor { shadowOf(manager).allNotifications.firstOrNull { it.channelId == "chat_message_channel_v3" } }
        assertEquals("你好", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The tap's intent carries the sender's id as open_chat. The default of -1 would mean the
        // extra is missing.
        assertEquals(other.id, shadowOf(shown.contentIntent).savedIntent.getLongExtra("open_chat", -1))
        service.destroy()
    }

    @Test fun aPushTokenHandedToTheTokenServiceReachesTheServer() {
        Robolectric.buildService(HmsPushTokenService::class.java).create().get().onNewToken("hms-token-1")
        // Waits until the stub has stored the token under the "huawei" entry of the user's push
        // tokens.
        assertEquals("hms-token-1", waitFor { me.pushTokens["huawei"] }["token"])
    }
}

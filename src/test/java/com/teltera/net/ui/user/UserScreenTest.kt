/*
 * Base for the ui/user screen tests. Each instance starts its own BackendStub, clears the
 * DataStore and points the app's base URL at the stub. It then injects through Hilt and logs in
 * for real through AuthRepository as the user me. Subclasses show a composable with show and poll
 * with waitText or waitFor. These helpers run the Robolectric main looper and evaluate the
 * condition while holding the stub's state as a lock. The stub is closed after each test.
 */
package com.teltera.net.ui.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.teltera.net.data.repository.AuthRepository
import com.teltera.net.testing.bindComposeMainToThisTest
import com.teltera.net.testing.freshDataStore
import com.teltera.net.testing.showInHost
import com.teltera.stub.server.BackendStub
import com.teltera.stub.server.UserRec
import dagger.hilt.android.testing.HiltAndroidRule
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/** A ui/user screen with its real Hilt view models against the backend stand-in, signed in as [me]. */
abstract class UserScreenTest {
    /**
     * Order 0 makes the Hilt rule the outer one, so injection is set up around the Compose rule.
     */
    @get:Rule(order = 0) val hilt = HiltAndroidRule(this)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @Inject lateinit var authRepository: AuthRepository
    /**
     * The stub is started when the instance is built. JUnit builds one instance per test, so each
     * test gets its own server, which stop closes.
     */
    val stub: BackendStub = BackendStub.start()
    lateinit var me: UserRec
    lateinit var activity: ComponentActivity

    /**
     * Ids come from the stub's counter, and every user gets the password "secret1", which signIn
     * uses to log in. verified defaults to true.
     */
    fun user(phone: String, nickname: String, gender: Int, verified: Boolean = true) =
        UserRec(stub.state.nextId(), phone, "secret1").also {
            it.profile["nickname"] = nickname; it.profile["gender"] = gender; it.verified = verified
            stub.state.users[it.id] = it
        }

    @Before fun unblockUiDispatcher() = bindComposeMainToThisTest()

    @Before fun signIn() {
        freshDataStore()
        // The base URL is set before hilt.inject, so objects built at injection see the stub's
        // address.
        System.setProperty("teltera.base_url", stub.baseUrl)
        me = user("13800000001", "阿明", 1)
        hilt.inject()
        // The login runs blocking. getOrThrow makes a failed login fail the setup instead of
        // leaving the screens signed out.
        runBlocking { authRepository.login(me.phone, me.password).getOrThrow() }
    }

    @After fun stop() = stub.close()

    /**
     * The shown activity is kept so that pickImage can reach its content resolver and its
     * started-for-result intents.
     */
    fun show(content: @Composable () -> Unit) { activity = showInHost(content) }

    fun waitText(text: String, substring: Boolean = false) = waitFor {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Answers the photo picker the screen has just opened with one PNG image. */
    fun pickImage(name: String) {
        val uri = Uri.parse("content://test/$name")
        // An 8×8 RGB image is encoded to PNG in memory, which gives the screen real image bytes to
        // decode or upload.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        // The picker must have been started before this call. Its intent is answered with
        // RESULT_OK and the registered URI as data.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Clicks [text] once it is shown (a screen's options may still be loading). */
    fun click(text: String) {
        waitText(text)
        // performScrollTo fails for nodes outside a scrollable container, and runCatching ignores
        // that so the click still happens.
        compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Also runs what other threads posted to the main looper, which waitUntil alone leaves queued. */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        // Holding the state object's monitor gives the condition a consistent view while the
        // stub's threads write to it.
        synchronized(stub.state) { condition() }
    }
}

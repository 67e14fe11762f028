package com.teltera.net.ui.post

import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.teltera.net.data.repository.AuthRepository
import com.teltera.stub.server.BackendStub
import com.teltera.stub.server.UserRec
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.testing.HiltAndroidRule
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/** Hilt host activity for one screen under test. */
@AndroidEntryPoint(ComponentActivity::class)
class ScreenHostActivity : Hilt_ScreenHostActivity()

/** A screen with its real Hilt view models against the backend stand-in, signed in as [me]. */
abstract class ScreenTest {
    @get:Rule(order = 0) val hilt = HiltAndroidRule(this)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @Inject lateinit var authRepository: AuthRepository
    val stub: BackendStub = BackendStub.start()
    lateinit var me: UserRec

    fun user(phone: String, nickname: String, gender: Int) = UserRec(stub.state.nextId(), phone, "secret1").also {
        it.profile["nickname"] = nickname; it.profile["gender"] = gender; it.verified = true; it.profileCompleted = true
        stub.state.users[it.id] = it
    }

    @Before fun signIn() {
        System.setProperty("teltera.base_url", stub.baseUrl)
        me = user("13800000001", "阿明", 1)
        hilt.inject()
        runBlocking { authRepository.login(me.phone, me.password).getOrThrow() }
    }

    @After fun stop() = stub.close()

    fun show(content: @Composable () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ScreenHostActivity::class.java.name; packageName = app.packageName
        })
        ActivityScenario.launch(ScreenHostActivity::class.java).onActivity { it.setContent { content() } }
    }

    fun waitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}

/*
 * Checks two entry points that run without any screen: a broadcast that starts the chat foreground
 * service only for the boot action and only once the login flag is set, and vendor
 * push-notification taps that record in PushClickRouter which chat, or the system messages, should
 * open. Both tests read shared state: the shadow application's queue of started services and the
 * router's values, which persist across tests.
 */
package com.teltera.net.service

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.teltera.net.receiver.BootReceiver
import com.teltera.net.util.LoginStateHelper
import com.teltera.net.util.PushClickRouter
import com.vivo.push.model.UPSNotificationMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BootAndPushClickTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun bootStartsTheChatServiceOnlyWhenLoggedIn() {
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // A null from the shadow's queue means no service was started while logged out.
        assertNull(shadowOf(app).nextStartedService)

        LoginStateHelper.setLoggedIn(app, true)
        // Screen-on is not the boot action, so even when logged in nothing starts.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertNull(shadowOf(app).nextStartedService)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(app).nextStartedService
        assertEquals(ChatForegroundService::class.java.name, started.component?.className)
        assertEquals(ChatForegroundService.ACTION_START, started.action)
    }

    @Test fun vendorNotificationTapsOpenTheChatOrTheSystemMessages() {
        // The router's values outlive a single test, so they are reset before they are asserted.
        PushClickRouter.pendingChatUserId.value = null
        PushClickRouter.pendingSystemMessage.value = false

        // chatPartnerId before open_chat, and a chat id before type=system
        XiaomiPushTokenService().onNotificationMessageClicked(app,
            MiPushMessage().apply { extra += mapOf("chatPartnerId" to " 42 ", "open_chat" to "7", "type" to "system") })
        // " 42 " is trimmed and parsed, chatPartnerId wins over open_chat "7", and type=system is
        // ignored once a chat id is found.
        assertEquals(42L, PushClickRouter.pendingChatUserId.value)
        assertFalse(PushClickRouter.pendingSystemMessage.value)

        // a negative id is no chat: the system flag routes instead
        VivoPushTokenService().onNotificationMessageClicked(app,
            UPSNotificationMessage().apply { params += mapOf("open_chat" to "-1", "type" to "system") })
        // open_chat of -1 counts as no chat, so the system flag is set instead.
        assertTrue(PushClickRouter.pendingSystemMessage.value)
        // The id of 42 from the Xiaomi tap remains, so the Vivo path does not clear a pending
        // chat.
        assertEquals(42L, PushClickRouter.pendingChatUserId.value)
    }
}

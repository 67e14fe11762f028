/*
 * Tests the chat list, notices, following list and chat detail screens with real view models
 * against a BackendStub. Before each test the store is reset, one user signs in through
 * AuthRepository, and a second user is registered under token b and connected on her own
 * WebSocket, whose frames are collected. The other user acts through REST calls made with that
 * token. Tests seed or inspect the stub's state directly and show each screen in a fresh
 * HostActivity. The first group covers user actions; the second covers rules for unread counts,
 * deletion and recall.
 */
package com.teltera.net.ui.chat

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.teltera.net.data.remote.ApiConfig
import com.teltera.net.data.repository.AuthRepository
import com.teltera.net.data.repository.ChatRepository
import com.teltera.net.service.ChatForegroundService
import com.teltera.net.testing.HostActivity
import com.teltera.net.testing.freshDataStore
import com.teltera.stub.server.BackendStub
import com.teltera.stub.server.Upload
import com.teltera.stub.server.UserRec
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The messages tab and the chat page with the real ChatViewModel against the backend stand-in. "小明" (me) is
 * logged in; "小红" (other) acts over REST and her own socket.
 */
@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class ChatScreensTest {
    /**
     * Hilt injects before the compose rule, which attaches to the activity that show() creates.
     */
    @get:Rule(order = 0) val hilt = HiltAndroidRule(this)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    @Inject lateinit var authRepository: AuthRepository
    @Inject lateinit var chatRepository: ChatRepository

    /**
     * The base URL property is set while the instance is being built, which is before
     * hilt.inject() runs in logIn.
     */
    private val server = BackendStub.start().also { System.setProperty(ApiConfig.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Her socket's listener adds frames on an OkHttp thread while the test thread reads them, so a
     * thread-safe list is used.
     */
    private val frames = CopyOnWriteArrayList<String>() // what other's socket receives
    private lateinit var me: UserRec
    private lateinit var other: UserRec

    /**
     * The nickname is the name the screens display. Both users share the password that logIn uses.
     */
    private fun user(phone: String, nick: String) = UserRec(server.state.nextId(), phone, "secret1")
        .also { it.profile["nickname"] = nick; server.state.users[it.id] = it }

    /**
     * Every call is signed with token b, which logIn maps to the other user, so the stub treats
     * the call as coming from her. The response is closed without its body being read.
     */
    private fun otherCalls(path: String, json: String) = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + path)
        .header("Authorization", "Bearer b").post(json.toRequestBody("application/json".toMediaType())).build()).execute().close()

    /**
     * Builds the JSON body with string templates. content is inserted unescaped, and extra is
     * appended raw after message_type, so callers must start it with a comma.
     */
    private fun otherSends(content: String, type: Int = 1, extra: String = "") =
        otherCalls("api/chat/send", """{"to_user_id":${me.id},"content":"$content","message_type":$type$extra}""")

    /**
     * Stores four bytes under the name in the stub's uploads and returns the URL the stub serves
     * them from.
     */
    private fun upload(name: String): String {
        server.state.uploads[name] = Upload(byteArrayOf(1, 2, 3, 4), "application/octet-stream")
        return server.baseUrl + "uploads/" + name
    }

    private var shown: ActivityController<HostActivity>? = null
    /**
     * Tears down the previous activity before building a new one, so only one screen is composed
     * at a time; setup() takes the new activity to resumed.
     */
    private fun show(content: @Composable () -> Unit): Activity {
        shown?.pause()?.stop()?.destroy()
        shown = Robolectric.buildActivity(HostActivity::class.java).setup()
        return shown!!.get().also { it.setContent(content = content) }
    }

    private fun chat() = show { ChatDetailScreen(userId = other.id, onBack = {}, onAvatarClick = {}) }

    /**
     * Idles the main looper on every poll so that replies delivered there are handled.
     */
    private fun waitFor(what: () -> Boolean) = ui.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); what() }
    private fun waitText(text: String) = waitFor { ui.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Matches the exact text, unlike waitText, which matches a substring.
     */
    private fun gone(text: String) = waitFor { ui.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
    private fun longPress(text: String) = ui.onNodeWithText(text).performTouchInput { longClick() }
    /**
     * Opens my socket through the repository and waits until the stub counts me as online, so
     * messages reach me live.
     */
    private fun connect() {
        runBlocking { chatRepository.connectWebSocket() }
        waitFor { server.sockets.online(me.id) }
    }

    @Before fun logIn() {
        freshDataStore()
        hilt.inject()
        // Resets the active chat, which is held on the service class rather than on a test
        // instance.
        ChatForegroundService.setActiveChat(null)
        // Both permissions are granted up front; notificationPermissionIsAskedFor revokes the
        // first one.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO)
        me = user("13800000001", "小明")
        other = user("13800000002", "小红").also { server.state.tokens["b"] = it.id }
        runBlocking { authRepository.login(me.phone, "secret1").getOrThrow() }
        // Her socket's URL carries token b, and every text frame she receives is appended to
        // frames.
        OkHttpClient().newWebSocket(Request.Builder().url(server.baseUrl + "ws/chat/${other.id}?token=b").build(),
            object : WebSocketListener() { override fun onMessage(webSocket: WebSocket, text: String) { frames += text } })
        // Waiting until she is online ensures that frames sent to her are collected from the
        // start.
        waitFor { server.sockets.online(other.id) }
    }

    @After fun stop() {
        // Destroys the last activity before the stub closes.
        shown?.pause()?.stop()?.destroy()
        server.close()
    }

    // ---- jobs ----

    @Test fun conversationsShowUnreadCountsOpenAndDelete() {
        // Two unread messages should give a badge of 2, with the later message as the preview.
        otherSends("你好呀"); otherSends("在吗")
        var opened = -1L
        show { ChatListScreen(onNavigateToChat = { opened = it }, onNavigateToUserProfile = {}) }
        waitText("小红"); ui.onNodeWithText("在吗").assertExists(); ui.onNodeWithText("2").assertExists()
        ui.onNodeWithText("小红").performClick()
        assertEquals(other.id, opened)
        // After the conversation opens, every stored message on the stub reaches status 3.
        waitFor { server.state.messages.values.all { it.status == 3 } }
        // The long press opens the menu, and the second click confirms the delete.
        longPress("小红"); ui.onNodeWithText("删除会话").performClick(); ui.onNodeWithText("删除").performClick()
        waitText("暂无聊天")
        // The stub records the cleared conversation under the pair (my id, her id).
        assertTrue(server.state.clearedConversations.containsKey(me.id to other.id))
    }

    @Test fun systemNotificationsReadAllReadAndDelete() {
        server.state.notify(me.id, null, "审核通过", "您的资料已通过审核", "system")
        server.state.notify(me.id, null, "活动通知", "周末有线下活动", "system")
        show { ChatListScreen(onNavigateToChat = {}, onNavigateToUserProfile = {}) }
        ui.onNodeWithText("系统通知").performClick()
        waitText("审核通过"); ui.onNodeWithText("审核通过").performClick()
        waitText("您的资料已通过审核"); ui.onNodeWithText("知道了").performClick()
        // Opening one notice and dismissing it marks exactly that notice as read.
        waitFor { server.state.notifications.values.count { it.read } == 1 }
        ui.onNodeWithText("全部已读").performClick()
        waitFor { server.state.notifications.values.all { it.read } }
        // The menu item and the confirm button have the same label, so the same text is clicked
        // twice.
        longPress("活动通知"); ui.onNodeWithText("删除").performClick(); ui.onNodeWithText("删除").performClick()
        // One of the two notices remains.
        gone("活动通知"); assertEquals(1, server.state.notifications.size)
    }

    @Test fun followingListUnfollows() {
        // The follow is seeded straight into my record, keyed by her id and holding a timestamp.
        me.following[other.id] = System.currentTimeMillis()
        var profile = -1L
        show { ChatListScreen(onNavigateToChat = {}, onNavigateToUserProfile = { profile = it }) }
        ui.onNodeWithText("关注").performClick()
        // useUnmergedTree reaches the name text even if its row merges its children's semantics.
        waitText("小红"); ui.onNodeWithText("小红", useUnmergedTree = true).performClick()
        assertEquals(other.id, profile)
        ui.onNodeWithText("取消关注").performClick()
        // Unfollowing empties the following map on my record in the stub.
        waitText("暂无关注"); assertTrue(me.following.isEmpty())
    }

    @Test fun realNameGateStaysClosedUntilVerified() {
        me.following[other.id] = System.currentTimeMillis()
        var opened = -1L; var auth = false
        show { ChatListScreen(onNavigateToChat = { opened = it }, onNavigateToUserProfile = {}, onNavigateToRealNameAuth = { auth = true }) }
        ui.onNodeWithText("关注").performClick(); waitText("小红")
        ui.onNodeWithText("私信").performClick()
        ui.onNodeWithText("需要实名认证").assertExists(); ui.onNodeWithText("去认证").performClick()
        assertTrue(auth); assertEquals(-1L, opened)
        me.verified = true // what only a paid verification could do
        show { ChatListScreen(onNavigateToChat = { opened = it }, onNavigateToUserProfile = {}) }
        ui.onNodeWithText("关注").performClick(); waitText("私信")
        // The click is repeated on every poll until navigation reports her id.
        waitFor { ui.onNodeWithText("私信").performClick(); opened == other.id }
    }

    @Test fun conversationOpensWithItsHistoryKeptInRoom() {
        otherSends("早上好")
        chat()
        waitText("早上好"); waitText("小红")
        // Reads the first value of the local messages flow on every poll until the message has
        // been stored locally.
        waitFor { runBlocking { chatRepository.getLocalMessages(other.id, 0, 50).first() }.any { it.content == "早上好" } }
    }

    @Test fun textTravelsBothWaysOverTheSocket() {
        // My socket is connected before the screen shows, so my send reaches her and her reply
        // arrives live.
        connect(); chat()
        ui.onNode(hasSetTextAction()).performTextInput("在吗")
        ui.onNodeWithContentDescription("发送").performClick()
        // Her socket receiving the text proves the message went out.
        waitFor { frames.any { "在吗" in it } }
        otherSends("在的")
        waitText("在的")
    }

    @Test fun imageIsPickedPreviewedAndSent() {
        val activity = chat()
        ui.onNodeWithContentDescription("图片").performClick()
        val picked = File(app.cacheDir, "pick.png").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        // The image button starts an activity for result. The test answers that request with a
        // file URI, as a picker would.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitText("取消"); ui.onNodeWithText("发送").performClick()
        waitFor { frames.any { "\"message_type\":2" in it } }
        // An upload holding exactly the picked bytes shows that the file itself was sent.
        waitFor { server.state.uploads.values.any { it.bytes.contentEquals(byteArrayOf(9, 8, 7)) } }
        // The preview's cancel label disappearing shows that the preview has closed.
        gone("取消")
    }

    @Test fun voiceIsRecordedAndSent() {
        chat()
        ui.onNodeWithContentDescription("语音").performClick()
        // Pressing down without lifting starts the recording.
        ui.onNodeWithText("按住说话").performTouchInput { down(center) }
        waitText("松开发送")
        // the microphone's part: what MediaRecorder would have written
        app.cacheDir.listFiles()!!.single { it.name.startsWith("voice_record_") }.writeBytes(byteArrayOf(5, 5, 5))
        ui.onNodeWithText("松开发送", substring = true).performTouchInput { up() }
        // A frame carrying message_type 3 reaching her shows that the voice message was sent.
        waitFor { frames.any { "\"message_type\":3" in it } }
    }

    @Test fun voiceMessageIsDownloadedAndPlayed() {
        // Sends type 3 with an audio URL and a duration of 3, both appended raw after
        // message_type.
        otherSends("", 3, ""","audio_url":"${upload("v.m4a")}","audio_duration":3""")
        chat()
        waitText("3″"); ui.onNodeWithContentDescription("播放语音").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "正在播放" }
        // The downloaded file is cached under the id of the only message on the stub.
        assertTrue(File(app.cacheDir, "voice_cache/voice_${server.state.messages.keys.single()}.m4a").exists())
        ui.onNodeWithContentDescription("播放中").assertExists()
    }

    @Test fun copyRecallAndDeleteAMessage() {
        otherSends("对方的话")
        connect(); chat(); waitText("对方的话")
        ui.onNode(hasSetTextAction()).performTextInput("我的话"); ui.onNodeWithContentDescription("发送").performClick()
        // Two messages on the stub and no sending label mean my message is confirmed before its
        // menu is used.
        waitFor { server.state.messages.size == 2 }; gone("发送中")
        longPress("我的话"); ui.onNodeWithText("复制").performClick()
        // Copy places the text as the clipboard's first item.
        assertEquals("我的话", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        longPress("我的话"); ui.onNodeWithText("撤回").performClick()
        gone("我的话")
        // Her socket receiving a frame that contains message_recall shows the recall reached her.
        waitFor { frames.any { "message_recall" in it } }
        longPress("对方的话"); ui.onNodeWithText("删除").performClick()
        gone("对方的话")
        // Deleting her message only hides it on my side: the stub still holds it, and it is not
        // recalled.
        assertTrue(server.state.messages.values.single { it.content == "对方的话" }.let { !it.recalled })
    }

    @Test fun imageOpensFullScreenAndIsSaved() {
        // The image URL travels in the image_base64 field of a type 2 message.
        otherSends("", 2, ""","image_base64":"${upload("p.png")}"""")
        chat()
        waitFor { ui.onAllNodes(hasContentDescription("图片消息")).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithContentDescription("图片消息").performClick()
        ui.onNodeWithContentDescription("全屏图片").performTouchInput { longClick() }
        ui.onNodeWithText("将这张图片保存到相册？").assertExists(); ui.onNodeWithText("保存").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "✅ 已保存到相册" }
    }

    @Test fun partnerIsReported() {
        chat(); waitText("小红")
        ui.onNodeWithContentDescription("更多").performClick(); ui.onNodeWithText("举报").performClick()
        waitText("骚扰信息"); ui.onNodeWithText("骚扰信息").performClick(); ui.onNodeWithText("提交").performClick()
        // A report whose values include the chosen reason shows the report reached the stub.
        waitFor { server.state.reports.any { it.values.contains("骚扰信息") } }
        waitFor { ShadowToast.getTextOfLatestToast() == "举报已提交，感谢您的反馈" }
    }

    @Test fun notificationPermissionIsAskedFor() {
        // With notifications denied, the list shows its permission prompt.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = show { ChatListScreen(onNavigateToChat = {}, onNavigateToUserProfile = {}) }
        waitText("去开启"); ui.onNodeWithText("去开启").performClick()
        // The prompt's button requests exactly one permission, the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        gone("去开启")
    }

    // ---- rules ----

    @Test fun unreadCountsClearOnOpenAndOnlyNewNoticesAlert() {
        // This notice is already unread before the screen opens, so it must not raise a system
        // notification.
        server.state.notify(me.id, null, "旧通知", "已有的未读通知", "system")
        otherSends("第一条"); otherSends("第二条"); otherSends("第三条")
        show { ChatListScreen(onNavigateToChat = {}, onNavigateToUserProfile = {}) }
        waitText("第三条"); ui.onNodeWithText("3").assertExists()
        waitFor { ui.onAllNodes(hasText("1")).fetchSemanticsNodes().isNotEmpty() } // the notices tab's count
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(posted.none { it.channelId == "system_notification_channel_v1" }) // old notices: no alert
        // A notice that arrives after the list is shown must be posted on the system notification
        // channel.
        server.state.notify(me.id, null, "新通知", "刚到的通知", "system")
        ui.onNodeWithText("系统通知").performClick(); waitText("新通知")
        waitFor { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .any { it.channelId == "system_notification_channel_v1" } }
        // Opening the chat reads all three messages, so when the list is shown again there is no
        // badge of 3.
        chat(); waitFor { server.state.messages.values.all { it.status == 3 } }
        show { ChatListScreen(onNavigateToChat = {}, onNavigateToUserProfile = {}) }
        waitText("第三条"); ui.onNodeWithText("3").assertDoesNotExist()
    }

    @Test fun deletedMessagesStayHidden() {
        otherSends("删掉我")
        connect(); chat(); waitText("删掉我")
        longPress("删掉我"); ui.onNodeWithText("删除").performClick(); gone("删掉我")
        // A new message refreshes the chat, and the deleted message must not reappear then or
        // after the chat is reopened.
        otherSends("新消息"); waitText("新消息")
        ui.waitForIdle(); ui.onNodeWithText("删掉我").assertDoesNotExist()
        chat(); waitText("新消息"); ui.onNodeWithText("删掉我").assertDoesNotExist()
    }

    @Test fun partnersRecallRemovesTheMessageLive() {
        otherSends("说错了")
        connect(); chat(); waitText("说错了")
        // She recalls her only message by id over REST, and my open chat must drop it through the
        // socket.
        otherCalls("api/chat/recall", """{"message_id":"${server.state.messages.keys.single()}"}""")
        gone("说错了")
        // Reopening the chat reloads the history, which must not bring back the recalled message.
        chat(); ui.waitForIdle(); ui.onNodeWithText("说错了").assertDoesNotExist()
    }
}

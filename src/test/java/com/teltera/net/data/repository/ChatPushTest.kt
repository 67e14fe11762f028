package com.teltera.net.data.repository

import com.teltera.net.testing.freshDataStore
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.lang.reflect.Proxy
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.WebSocket
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A pushed image (numeric message_type) reaches the flow and Room as an image, through Hilt's real graph. */
@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class ChatPushTest {
    @get:Rule val hilt = HiltAndroidRule(this)
    @Inject lateinit var chatRepository: ChatRepository

    @Test
    fun pushedImageIsStoredAsImage() = runBlocking {
        freshDataStore()
        hilt.inject()
        val ws = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebSocket::class.java)) { _, _, _ -> null } as WebSocket
        ChatRepositoryWebSocketListener(chatRepository).onMessage(ws, """{"type":"message","data":{"id":"m1","sender_id":7,
            "receiver_id":9,"message_type":2,"content":"[图片]","image_base64":"http://h/a.jpg","created_at":1700000000000}}""")
        assertEquals(2, chatRepository.messageFlow.first().messageType)
        val stored = withTimeout(30_000) { chatRepository.getLocalMessages(7, 0, 10).first { it.isNotEmpty() } }.single()
        assertEquals(listOf("m1", 2, "http://h/a.jpg"), listOf(stored.id, stored.messageType, stored.imageBase64))
    }
}

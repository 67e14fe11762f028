package com.teltera.net.ui.user

import androidx.compose.ui.test.onAllNodesWithText
import com.teltera.stub.server.PostRec
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class MyPostsAndStatusTest : UserScreenTest() {
    @Test
    fun listsOneMembersPostsAndOpensThem() {
        val her = user("13800000002", "小红", 2)
        val post = PostRec(stub.state.nextId(), her.id, "周末去爬山", emptyList(), null).also { stub.state.posts[it.id] = it }
        PostRec(stub.state.nextId(), me.id, "我的帖子", emptyList(), null).also { stub.state.posts[it.id] = it }
        val opened = mutableListOf<Long>()
        show { MyPostsScreen(her.id, onBack = {}, onPostClick = { opened += it }, title = "TA的动态") }
        waitText("周末去爬山")
        assertEquals(0, compose.onAllNodesWithText("我的帖子").fetchSemanticsNodes().size)
        click("周末去爬山")
        assertEquals(listOf(post.id), opened)
    }

    @Test
    fun unverifiedStatusLeadsToAuth() {
        me.verified = false
        var toAuth = false
        show { RealNameAuthStatusScreen(onBack = {}, onNavigateToAuth = { toAuth = true }) }
        waitText("未实名认证")
        click("去认证")
        assertEquals(true, toAuth)
    }
}

package com.teltera.net.ui.post

import androidx.compose.ui.test.onNodeWithText
import com.teltera.stub.server.CommentRec
import com.teltera.stub.server.PostRec
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class PostDetailScreenTest : ScreenTest() {
    private fun post(): PostRec {
        val author = user("13800000002", "小红", 2)
        return PostRec(stub.state.nextId(), author.id, "**周末**去爬山", emptyList(), null).also { stub.state.posts[it.id] = it }
    }

    @Test
    fun detailShowsPostAndComments() {
        val p = post()
        stub.state.comments[9L] = CommentRec(9L, p.id, me.id, "一起去", emptyList(), null, null, null)
        show { PostDetailScreen(p.id, {}, {}, {}) }
        waitText("周末去爬山")
        waitText("评论 (1)")
        compose.onNodeWithText("一起去").assertExists()
    }
}

/*
 * Drives the comment reply thread screen by way of the post detail route. thread puts a post, a
 * top-level comment 20 and one reply 21 into the backend state, opens the post's detail page and
 * taps the one-reply link. The tests then check the thread as shown. They also check that sending
 * from the single text field posts a reply whose target depends on which reply button was tapped
 * last.
 */
package com.teltera.net.ui.post

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
@Config(application = HiltTestApplication::class, qualifiers = "w411dp-h891dp")
class CommentReplyScreenTest : ScreenTest() {
    /**
     * Set by thread to the author of the post and of comment 20, so reply checks can compare
     * against its id; reading it before thread runs throws.
     */
    private lateinit var other: com.teltera.stub.server.UserRec

    /** A comment by another user with one reply by a third, opened from the post's detail. */
    private fun thread(): CommentRec {
        other = user("13800000002", "小红", 2)
        val third = user("13800000003", "小李", 2)
        val p = PostRec(st { nextId() }, other.id, "帖子", emptyList(), null).also { stub.state.posts[it.id] = it }
        val c = CommentRec(20L, p.id, other.id, "楼主好", emptyList(), null, null, null)
        stub.state.comments[20L] = c
        // Reply 21 has parentId 20 and replyToUserId set to that author, which is what gives the
        // detail page its one-reply link.
        stub.state.comments[21L] = CommentRec(21L, p.id, third.id, "同意", emptyList(), 20L, other.id, null)
        showRoute("post_detail/${p.id}")
        waitText("查看1条回复")
        tap("查看1条回复")
        return c
    }

    @Test fun threadShowsParentAndReplies() {
        thread()
        waitText("回复 (1)")
        waitText("小李 回复 小红")
        waitText("同意")
    }

    @Test fun replyToCommentAndToReply() {
        thread()
        waitText("同意")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("你好")
        tapIcon("发送")
        // With no reply target chosen, the reply goes to comment 20 itself, so replyToUserId is
        // that comment's author and no replyToCommentId is checked.
        until { st { comments.values.any { it.parentId == 20L && it.content == "你好" && it.replyToUserId == other.id } } }
        // Index 0 among exact "回复" nodes is taken as reply 21's reply button. "回复 (1)" does not
        // match exactly. After the tap the field's hint names that reply, and the next send
        // records replyToCommentId 21 while parentId stays 20.
        compose.onAllNodesWithText("回复")[0].performClick()
        waitText("回复 @小李: 同意")
        field.performTextInput("我也是")
        tapIcon("发送")
        until { st { comments.values.any { it.parentId == 20L && it.content == "我也是" && it.replyToCommentId == 21L } } }
    }
}

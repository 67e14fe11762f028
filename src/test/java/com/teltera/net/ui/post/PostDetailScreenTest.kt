package com.teltera.net.ui.post

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.teltera.stub.server.CommentRec
import com.teltera.stub.server.PostRec
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class, qualifiers = "w411dp-h891dp")
class PostDetailScreenTest : ScreenTest() {
    private var left = false
    private var toAuth = false

    /** A post by [authorId] (another user by default) with one comment by [commenter], shown on the detail screen. */
    private fun open(authorId: Long? = null, commenter: Long? = null): PostRec {
        val p = PostRec(st { nextId() }, authorId ?: user("13800000002", "小红", 2).id, "**周末**去爬山", emptyList(), null)
        stub.state.posts[p.id] = p
        commenter?.let { stub.state.comments[9L] = CommentRec(9L, p.id, it, "一起去", emptyList(), null, null, null) }
        show { PostDetailScreen(p.id, { left = true }, {}, { toAuth = true }) }
        waitText("周末去爬山")
        return p
    }

    private fun longPressComment() = compose.onNodeWithText("一起去").performTouchInput { longClick() }

    @Test fun detailShowsPostAndComments() {
        open(commenter = me.id)
        waitText("评论 (1)")
        waitText("一起去")
    }

    @Test fun likeAndUnlikePost() {
        val p = open()
        tapIcon("点赞")
        until { st { me.id in p.likes } }
        tapIcon("取消点赞")
        until { st { p.likes.isEmpty() } }
    }

    @Test fun likeAndUnlikeComment() {
        open(commenter = me.id)
        waitText("一起去")
        tapIcon("点赞评论")
        until { st { me.id in comments.getValue(9L).likes } }
        tapIcon("取消点赞评论")
        until { st { comments.getValue(9L).likes.isEmpty() } }
    }

    @Test fun commentIsPosted() {
        val p = open()
        compose.onNodeWithText("写评论...").performTextInput("不错")
        tapIcon("发送")
        waitText("评论 (1)")
        assertTrue(st { comments.values.any { it.postId == p.id && it.content == "不错" && it.userId == me.id } })
    }

    @Test fun unverifiedCommenterIsSentToRealNameAuth() {
        me.verified = false
        open()
        compose.onNodeWithText("写评论...").performTextInput("不错")
        tapIcon("发送")
        tap("去认证")
        assertTrue(toAuth)
    }

    @Test fun commentStopsAt500Characters() {
        open()
        compose.onNodeWithText("写评论...").performTextInput("a".repeat(500))
        waitText("500/500")
        compose.onNodeWithText("a".repeat(500)).performTextInput("b")
        waitText("500/500")
    }

    @Test fun deleteOwnComment() {
        open(commenter = me.id)
        waitText("一起去")
        longPressComment()
        tap("删除")
        tap("删除")
        until { st { comments.isEmpty() } }
    }

    @Test fun deleteOwnPost() {
        val p = open(authorId = me.id)
        tapIcon("更多")
        tap("删除")
        tap("删除")
        until { st { p.id !in posts } }
        assertTrue(left)
    }

    @Test fun shareWithoutWeChatClosesDialog() {
        open()
        tapIcon("更多")
        tap("分享")
        tap("微信好友")
        compose.onNodeWithText("分享到微信").assertDoesNotExist()
    }

    @Test fun favouriteToggles() {
        open()
        tapIcon("更多")
        tap("收藏")
        until { toast() == "已收藏" }
        tapIcon("更多")
        tap("取消收藏")
        until { toast() == "已取消收藏" }
    }

    @Test fun reportPost() {
        val p = open()
        tapIcon("更多")
        tap("举报")
        waitText("垃圾广告")
        tap("垃圾广告")
        tap("提交举报")
        until { st { reports.any { it["kind"] == "post" && it["target"] == p.id && it["reason"] == "垃圾广告" } } }
    }

    @Test fun reportCommentAuthor() {
        val other = user("13800000003", "小李", 2)
        open(commenter = other.id)
        waitText("一起去")
        longPressComment()
        tap("举报用户")
        waitText("骚扰信息")
        tap("骚扰信息")
        tap("提交举报")
        until { st { reports.any { it["kind"] == "user" && it["target"] == other.id } } }
    }

    @Test fun copySelectedCommentText() {
        open(commenter = me.id)
        waitText("一起去")
        longPressComment()
        tap("复制")
        tap("全选")
        tap("复制选中")
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        assertEquals("一起去", clipboard!!.primaryClip?.getItemAt(0)?.text.toString())
    }
}

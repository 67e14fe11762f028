/*
 * Exercises the post detail screen against the backend stub. open puts in a post and, when a
 * commenter is given, one comment with the fixed id 9, then navigates to the detail route and
 * waits for the post text. Each test taps icons, menu entries or text and then polls one of three
 * things until the expected change shows: the stub state through st, the latest toast, or the
 * clipboard.
 */
package com.teltera.net.ui.post

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.teltera.stub.server.CommentRec
import com.teltera.stub.server.PostRec
import com.teltera.stub.server.Upload
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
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
    /** A post by [authorId] (another user by default) with one comment by [commenter], shown on the detail screen. */
    private fun open(authorId: Long? = null, commenter: Long? = null, images: List<String> = emptyList()): PostRec {
        // The content holds bold markup and an [IMG:0] marker, and the screen shows it without the
        // asterisks, so open waits for a substring match on the plain words. With no authorId, a
        // second user of gender 2 is created as the author.
        val p = PostRec(st { nextId() }, authorId ?: user("13800000002", "小红", 2).id, "**周末**去爬山\n[IMG:0]", images, null)
        stub.state.posts[p.id] = p
        // Comment 9 exists only when a commenter is given; the like, delete, report and copy tests
        // rely on that fixed id.
        commenter?.let { stub.state.comments[9L] = CommentRec(9L, p.id, it, "一起去", emptyList(), null, null, null) }
        showRoute("post_detail/${p.id}")
        waitText("周末去爬山", substring = true)
        return p
    }

    /**
     * A long press opens the comment's action menu, which the delete, report and copy tests use
     * next.
     */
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
        Thread.sleep(300) // the reply reaches the app, which ignores taps while a like is pending
        tapIcon("取消点赞")
        until { st { p.likes.isEmpty() } }
    }

    @Test fun likeAndUnlikeComment() {
        open(commenter = me.id)
        waitText("一起去")
        tapIcon("点赞评论")
        // Waiting for the un-like icon shows the app has applied the stub's answer, so comment 9's
        // likes can be read directly without polling.
        waitIcon("取消点赞评论")
        assertTrue(st { me.id in comments.getValue(9L).likes })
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
        // Clearing the flag before open makes the send fail the real-name check; tapping 去认证 then
        // leads to the page registered under auth in showRoute.
        me.verified = false
        open()
        compose.onNodeWithText("写评论...").performTextInput("不错")
        tapIcon("发送")
        tap("去认证")
        waitText("实名认证页")
    }

    @Test fun commentStopsAt500Characters() {
        open()
        compose.onNodeWithText("写评论...").performTextInput("a".repeat(500))
        waitText("500/500")
        // Once the field is full it holds exactly 500 letters and can be found by that text; the
        // extra character is refused and the counter stays at 500/500.
        compose.onNodeWithText("a".repeat(500)).performTextInput("b")
        waitText("500/500")
    }

    @Test fun deleteOwnComment() {
        open(commenter = me.id)
        waitText("一起去")
        longPressComment()
        // The menu entry and the confirmation button that follows share the text 删除, hence two
        // taps with the same label.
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
        // Deleting the post navigates back to the start page below the detail route.
        waitText("首页")
    }

    @Test fun shareWithoutWeChatClosesDialog() {
        open()
        tapIcon("更多")
        tap("分享")
        tap("微信好友")
        // Choosing 微信好友 in this test environment must close the share dialog rather than leave it
        // open.
        compose.onNodeWithText("分享到微信").assertDoesNotExist()
    }

    @Test fun favouriteToggles() {
        open()
        tapIcon("更多")
        tap("收藏")
        // Favourite state is only visible through toasts; once favourited, the menu entry reads
        // 取消收藏 instead.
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
        // Reports are stored as maps; a post report carries kind post, the post id as target and
        // the chosen label as reason.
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
        // Reporting from a comment's menu files a user report against the comment's author, not
        // against the comment.
        until { st { reports.any { it["kind"] == "user" && it["target"] == other.id } } }
    }

    @Test fun copySelectedCommentText() {
        open(commenter = me.id)
        waitText("一起去")
        longPressComment()
        tap("复制")
        // 全选 and 复制选中 belong to the copy view opened by 复制, and the selected comment text must
        // land as the first clip item.
        tap("全选")
        tap("复制选中")
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        assertEquals("一起去", clipboard!!.primaryClip?.getItemAt(0)?.text.toString())
    }

    /** Saving is not pressed: under compose ui-test its toast would resume off the main thread. */
    @Test fun imageOpensFullScreen() {
        // A 4x4 PNG is held in the stub's uploads under a.png, so the image URL given to open
        // loads real bytes.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        st { uploads["a.png"] = Upload(png.toByteArray(), "image/png") }
        open(images = listOf(stub.baseUrl + "uploads/a.png"))
        // Matches clickable nodes that carry neither text nor a content description; the post's
        // image is one of these.
        val image = hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true)
        val nodes = compose.onAllNodes(image).fetchSemanticsNodes()
        // The first such node whose top lies more than 100 px below the root's top is clicked,
        // which skips matching nodes at the very top of the screen.
        compose.onAllNodes(image)[nodes.indexOfFirst { it.boundsInRoot.top > 100 }].performClick()
        waitText("保存图片")
        // Tapping the full-screen image closes the viewer, so its 保存图片 text must be gone.
        tapIcon("大图")
        compose.onNodeWithText("保存图片").assertDoesNotExist()
    }
}

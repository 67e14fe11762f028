/*
 * Shows the post feed directly and seeds one post by a second user of a chosen gender. The feed's
 * callbacks record the id of an opened post and of an opened profile. Tests tap the post, its
 * author and the forward icon, then check those recorded ids, the latest toast or the stub's
 * posts.
 */
package com.teltera.net.ui.post

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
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
@Config(application = HiltTestApplication::class, qualifiers = "w411dp-h891dp")
class PostListScreenTest : ScreenTest() {
    /**
     * Written by the feed's open-post callback, as profile is by the open-profile callback; null
     * means that callback has not fired.
     */
    private var opened: Long? = null
    private var profile: Long? = null

    private fun feed(authorGender: Int): PostRec {
        val author = user("13800000002", "小红", authorGender)
        val p = PostRec(st { nextId() }, author.id, "今天天气很好", emptyList(), null).also { stub.state.posts[it.id] = it }
        show { PostListScreen({ opened = it }, {}, {}, {}, {}, {}, {}, { profile = it }) }
        waitText("今天天气很好")
        return p
    }

    @Test fun feedListsPostsAndOpensDetail() {
        val p = feed(2)
        tap("今天天气很好")
        assertEquals(p.id, opened)
    }

    @Test fun authorProfileOpensForOppositeSexOnly() {
        val p = feed(2)
        tap("小红")
        until { profile == p.authorId }
        // The signed-in user has gender 1, so giving the author gender 1 makes the same tap be
        // refused with a toast and no profile callback.
        st { users.getValue(p.authorId).profile["gender"] = 1 }
        // Reset so that the final assertion proves the second tap did not fire the callback.
        profile = null
        tap("小红")
        until { toast() == "仅可查看异性资料" }
        assertEquals(null, profile)
    }

    @Test fun forwardPost() {
        val p = feed(2)
        tapIcon("转发")
        compose.onNodeWithText("说点什么...").performTextInput("分享一下")
        tap("转发")
        // A forward is stored as a new post by the signed-in user whose originalPostId is the
        // source post; the feed then shows its attribution line.
        until { st { posts.values.any { it.originalPostId == p.id && it.authorId == me.id && it.content == "分享一下" } } }
        waitText("转发自 @小红", substring = true)
    }
}

/*
 * Checks that the personal centre's 我的动态 entry lists only the signed-in user's posts. The app rule
 * registers a second user, marks both verified, and creates one post as each user through the API.
 * The test then dismisses the start popups and opens 我的, then 我的动态.
 */
package com.teltera.net.ui.user

import androidx.compose.ui.test.onAllNodesWithText
import com.teltera.net.testing.AppRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyPostsTest {
    @get:Rule val app = AppRule(loggedIn = true) {
        val other = registerUser("13900000002")
        listOf(user.id, other.id).forEach { backend.state.users.getValue(it).verified = true } // posting needs real-name
        api("POST", "api/posts", mapOf("content" to "我的第一条动态"), user.token)
        api("POST", "api/posts", mapOf("content" to "别人的动态"), other.token)
    }

    @Test
    fun myPostsFromThePersonalCentreListOnlyMine() {
        app.closeFirstStartPopups()
        app.click("我的")
        app.click("我的动态")
        app.waitText("我的第一条动态")
        // The other user's post must not appear anywhere in the list.
        assertTrue(app.compose.onAllNodesWithText("别人的动态").fetchSemanticsNodes().isEmpty())
    }
}

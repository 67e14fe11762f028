/*
 * Shows the all-members screen with callbacks that append short strings to calls. Before that it
 * seeds members with province, city, education and an optional age stored as a birth year. Tests
 * check that only gender-2 members are listed and that search works by nickname. They also follow
 * and message from a member's detail, and filter by place and minimum age, then reset.
 */
package com.teltera.net.ui.user

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class AllMembersScreenTest : UserScreenTest() {
    /**
     * Each callback appends one string, so tests can assert exactly which navigations were asked
     * for and in what order.
     */
    private val calls = mutableListOf<String>()

    private fun member(phone: String, nickname: String, gender: Int, province: String, city: String, age: Int?) =
        user(phone, nickname, gender).also {
            it.profile["province"] = province; it.profile["city"] = city; it.profile["education"] = "本科"
            // Age is stored as the current year minus age; a null age leaves no birth year, so the
            // member has no age to filter on.
            if (age != null) it.profile["birth_year"] = Calendar.getInstance().get(Calendar.YEAR) - age
        }

    private fun showMembers() = show {
        AllMembersScreen(onBackClick = {}, onUserClick = { calls += "profile $it" }, onMarriageClick = { calls += "match ${it.id}" },
            onMessageClick = { calls += "chat ${it.id}" }, onNavigateToAuth = { calls += "auth" })
    }

    /**
     * True when at least one node shows the nickname.
     */
    private fun shown(nickname: String) = compose.onAllNodesWithText(nickname).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun listsTheOtherSexAndSearchesByNickname() {
        member("13800000002", "小红", 2, "广东", "深圳", 28)
        member("13800000003", "小芳", 2, "浙江", "杭州", 30)
        member("13800000004", "小刚", 1, "广东", "广州", 30)
        showMembers()
        waitText("小芳")
        // Of the two members who share a province, the gender-2 one is listed and the gender-1 one
        // is not.
        assertEquals(listOf(true, false), listOf(shown("小红"), shown("小刚")))
        compose.onNodeWithText("搜索昵称").performTextInput("芳")
        // Typing part of a nickname narrows the list; the test waits until the member who does not
        // match disappears.
        waitFor { !shown("小红") }
    }

    @Test
    fun detailFollowsAndOpensChat() {
        val her = member("13800000002", "小红", 2, "广东", "深圳", 28)
        showMembers()
        waitText("小红")
        click("小红")
        waitText("查看主页")
        click("关注")
        // Following is checked on the signed-in user's following set in the stub.
        waitFor { her.id in me.following }
        waitText("取消关注")
        click("发送消息")
        // Only the message action fired a callback; opening the detail and following did not.
        assertEquals(listOf("chat ${her.id}"), calls)
    }

    /** Place matches province or city; an age bound drops members without an age; 重置 clears all. */
    @Test
    fun filtersByPlaceAgeAndReset() {
        member("13800000002", "小红", 2, "广东", "深圳", 28)
        member("13800000003", "小芳", 2, "浙江", "杭州", 30)
        member("13800000005", "小丽", 2, "广西", "深圳", null)
        showMembers()
        waitText("小丽")
        compose.onNodeWithContentDescription("筛选").performClick()
        // 深圳 matches two members by city even though their provinces differ. The minimum age then
        // drops the member with no age, and the member from another city is dropped too.
        compose.onNodeWithText("现居地").performTextInput("深圳")
        compose.onNodeWithText("最小年龄").performTextInput("20")
        click("应用")
        waitFor { !shown("小丽") }
        assertEquals(listOf(true, false), listOf(shown("小红"), shown("小芳")))
        compose.onNodeWithContentDescription("筛选").performClick()
        click("重置")
        click("应用")
        // After reset and apply, both previously hidden members show again.
        waitFor { shown("小丽") && shown("小芳") }
    }
}

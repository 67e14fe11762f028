/*
 * Drives the profile screens under Robolectric with real Hilt view models. Each test seeds the
 * signed-in user's profile map in the backend stub through me, then shows a composable with show.
 * It then waits for rendered text with waitText or for stub state with waitFor, and taps with
 * click, all of which come from UserScreenTest. After a save, the test reads the stub's record
 * back to check what the screen sent.
 */
package com.teltera.net.ui.user

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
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
class ProfileScreensTest : UserScreenTest() {
    /** Nickname cut to 16, a declaration over 50 to 47 + "...", age from the birth year, unset fields "未设置". */
    @Test
    fun profilePageShowsFieldsWithinBounds() {
        // The nickname is eighteen characters long, so the screen must drop the last two and show
        // only the first sixteen.
        me.profile["nickname"] = "一二三四五六七八九十一二三四五六七八"
        me.profile["dating_declaration"] = "好".repeat(60)
        // The birth year is computed from the current year, so the expected "30岁" holds whatever
        // year the test runs in.
        me.profile["birth_year"] = Calendar.getInstance().get(Calendar.YEAR) - 30
        val opened = mutableListOf<String>()
        show { ProfileScreen(onBack = {}, onEdit = { opened += "basic" }, onEditFull = { opened += "full" }) }
        waitText("一二三四五六七八九十一二三四五六")
        waitText("好".repeat(47) + "...")
        waitText("30岁")
        // The test fills only the nickname, declaration and birth year, so at least one shown
        // field has no value and must read "未设置".
        waitText("未设置")
        compose.onNodeWithContentDescription("编辑资料").performClick()
        click("完善资料")
        // The order shows that the edit icon fires onEdit and the "完善资料" button fires onEditFull,
        // each once.
        assertEquals(listOf("basic", "full"), opened)
    }

    @Test
    fun basicEditStartsFromTheProfileAndKeepsTheRest() {
        me.profile["occupation"] = "工程师"
        me.profile["height"] = 175
        var back = false
        show { EditProfileScreenBasic(onBack = { back = true }) }
        waitText("工程师")
        compose.onNodeWithText("工程师").performTextReplacement("设计师")
        click("保存")
        waitFor { back }
        // Only the occupation was edited, so "阿明" and 175 must survive the save unchanged rather
        // than being cleared by the form.
        assertEquals(listOf("设计师", "阿明", 175), listOf(me.profile["occupation"], me.nickname, me.profile["height"]))
    }

    @Test
    fun fullEditSavesDetailsAndLeavesLockedFields() {
        // With the profile already completed, the full form shows the lock notice. Province and
        // marital status must keep their seeded values after the save, while the tapped hobby is
        // stored as a one-item list.
        me.profileCompleted = true
        me.profile["province"] = "北京"
        me.profile["marital_status"] = "未婚"
        var back = false
        show { EditProfileScreenFull(onBack = { back = true }) }
        waitText("以下字段为提交后锁定，不可修改")
        click("旅行")
        click("保存")
        waitFor { back }
        assertEquals(listOf(listOf("旅行"), "北京", "未婚"), listOf(me.profile["hobbies"], me.profile["province"], me.profile["marital_status"]))
    }

    @Test
    fun lifePhotosAddAndRemove() {
        show { LifePhotosScreen(onBack = {}) }
        waitText("已上传 0/6 张")
        click("选择照片")
        pickImage("photo.png")
        waitText("待上传")
        click("上传")
        // The profile map holds untyped values, so the photo list is read through a nullable
        // List<*> cast. An absent key compares as not equal to 1.
        waitFor { (me.profile["life_photos"] as List<*>?)?.size == 1 }
        waitText("已上传 1/6 张")
        // After the one upload, the first node described "删除" is that photo's delete button.
        compose.onAllNodesWithContentDescription("删除").onFirst().performClick()
        waitFor { (me.profile["life_photos"] as List<*>?)?.isEmpty() == true }
    }
}

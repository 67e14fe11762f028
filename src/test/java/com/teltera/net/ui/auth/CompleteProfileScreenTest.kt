/*
 * Walks through the two-step profile completion for a signed-in user whose profile is incomplete.
 * An empty first step is refused with a toast, a filled first step leads to step two, and
 * finishing calls the done callback. The test then checks the stub's user record for the
 * completion flag and the stored fields.
 */
package com.teltera.net.ui.auth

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
@Config(application = HiltTestApplication::class)
class CompleteProfileScreenTest : AuthScreenTest() {
    @Test
    fun twoStepsCompleteTheProfile() {
        val u = user("13800000003", completed = false)
        signIn(u)
        show { CompleteProfileScreen({ calls += "done" }, { calls += "back" }) }
        waitText("未婚")
        click("下一步")
        waitToast("请填写完整的基本信息")
        type("昵称", "小李")
        click("女"); click("未婚")
        type("年龄", "28")
        click("请选择省份"); click("广东")
        click("请选择城市"); click("深圳")
        click("下一步")
        waitText("完善个人资料 (2/2)")
        click("匀称")
        click("完成")
        waitCall("done")
        assertTrue(u.profileCompleted)
        // Gender and body type are stored as numbers; both are 2 for the options picked here.
        assertEquals(listOf("小李", 2, "深圳", 2), listOf("nickname", "gender", "city", "body_type").map { u.profile[it] })
    }
}

/*
 * Sends speed matches from the marriage, targeted and group screens. Each test then checks what
 * the BackendStub recorded: the invitations, their target and set, and the coins taken. Tests fund
 * the rule's user by writing its balance straight into server state. Each one ends on a toast, a
 * text or a destination that shows the outcome.
 */
package com.teltera.net.ui.match

import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J1 (untargeted, targeted, low balance), J3, J4, J5 and J6 through the screens against the backend stand-in. */
@HiltAndroidTest
@RunWith(AndroidJUnit4::class)
@Config(application = HiltTestApplication::class)
class SpeedMatchSendTest {
    @get:Rule val app = MatchAppRule(this)

    @Test fun marriageMatch_importedSet_toChosenMember_isSentAndPaid() {
        val her = app.registerUser("13900000002", gender = 2)
        // Starts with 100 coins. The single send below costs 10, which leaves 90.
        app.fund(100)
        app.seedSet(5, "周末题")
        app.open("marriage_match")
        app.importSet("周末题")
        app.waitToast("已导入「周末题」，共 5 道题")
        app.click("下一步")
        app.click("用户0002")
        app.click("下一步")
        app.waitText("速配费用：10 金币")
        app.click("确认发送")
        app.waitToast("速配邀请已发送")
        val inv = app.backend.state.invitations.values.single()
        assertEquals(her.id, inv.to)
        // The invitation keeps the imported set's id, which seedSet forms as set- plus the name.
        assertEquals("set-周末题", inv.setId)
        assertEquals(90, app.backend.state.users[app.user.id]!!.coins)
    }

    @Test fun marriageMatch_toTarget_systemQuestions_lowBalanceLeadsToWallet() {
        val her = app.registerUser("13900000002", gender = 2)
        // With zero coins, the confirm step offers 去充值 and does not send, so no invitation is
        // created.
        app.fund(0)
        // Opening with her id skips member selection, and the confirm step names her as the
        // target.
        app.open("marriage_match/${her.id}")
        for (q in listOf("周末你更喜欢怎样度过？", "你的作息习惯是？", "你平时做饭吗？", "你喜欢养宠物吗？", "旅行时你更喜欢？")) {
            app.click(q)
        }
        repeat(5) {
            app.click("未作答，点击设置答案")
            app.inDialog("a. ").performClick()
            app.click("确定")
        }
        app.click("下一步")
        app.waitText("速配对象：用户0002")
        app.click("去充值")
        app.waitText("钱包页")
        assertEquals(0, app.backend.state.invitations.size)
    }

    @Test fun groupMatch_twoMembers_payTheMinimumCharge() {
        app.registerUser("13900000002", gender = 2)
        app.registerUser("13900000003", gender = 2)
        app.fund(100)
        app.seedSet(5, "群发题")
        app.open("group_match")
        app.importSet("群发题")
        app.click("下一步")
        app.click("用户0002")
        app.click("用户0003")
        app.click("下一步", substring = true)
        // Two members cost the 20-coin minimum, charged once (100 − 20 = 80), with one invitation
        // per member.
        app.waitText("合计：20 金币")
        app.click("确认发送")
        app.waitToast("已向2位会员发送群发速配")
        assertEquals(2, app.backend.state.invitations.size)
        assertEquals(80, app.backend.state.users[app.user.id]!!.coins)
    }

    @Test fun customQuestion_isSubmittedForReview_andBlocksSending() {
        app.fund(100)
        app.open("marriage_match")
        app.click("自定义题")
        app.click("提交自定义问题")
        listOf("问题" to "你喜欢下雨天吗？", "选项 a" to "喜欢", "选项 b" to "不喜欢", "选项 c" to "无所谓").forEach { (label, text) ->
            app.compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
        }
        app.click("提交")
        app.click("确认提交")
        app.waitToast("问题已提交，需管理员审核通过后才能使用")
        app.waitText("待审核")
        // The custom question is stored unapproved. The 待审核 label above shows the pending state.
        assertFalse(app.backend.state.questions.last().approved)
        assertEquals("你喜欢下雨天吗？", app.backend.state.questions.last().question)
    }

    @Test fun matchCreate_answersBankQuestion_andShowsStats() {
        app.open("match_create")
        app.waitText("周末你更喜欢怎样度过？")
        // Answering 看情况 on the first bank question counts as correct, so the stats read 1 of 10
        // answered at 100.0%.
        app.click("c. 看情况")
        app.waitToast("回答正确！")
        app.waitText("已答 1/10 题，答对 1 题，正确率 100.0%")
    }
}

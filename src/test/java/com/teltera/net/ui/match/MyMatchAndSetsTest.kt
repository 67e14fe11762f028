/*
 * Drives the my_match and question-set routes. Invitations, answers and sets are seeded through
 * the API, and the tests assert on UI text, toasts and the BackendStub's state. Each test starts
 * as MatchAppRule's logged-in user. A second user, 13900000002 (gender 2), is registered where a
 * counterpart is needed.
 */
package com.teltera.net.ui.match

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J7–J13: My matches (lists, answer, result, delete, the other person) and the saved question sets. */
@HiltAndroidTest
@RunWith(AndroidJUnit4::class)
@Config(application = HiltTestApplication::class)
class MyMatchAndSetsTest {
    @get:Rule val app = MatchAppRule(this)

    @Test fun receivedInvitation_isAnswered_andShowsTheScore() {
        val her = app.registerUser("13900000002", gender = 2)
        // invite funds her and sends the rule's user six questions, each answered a by her.
        app.invite(her, 6)
        app.open("my_match")
        app.click("报名我的")
        app.click("待回答")
        // 4 of 6 answers match the sender's: 66.7
        listOf("a", "a", "a", "a", "b", "b").forEachIndexed { i, option ->
            app.waitText("第 ${i + 1}/6 题")
            // Options appear as "a. " text inside the answer dialog. The dialog filter keeps the
            // click off matching text behind it.
            app.inDialog("$option. ").performClick()
            // Clicks 下一题 on questions 1 to 5 and 提交 on the sixth.
            app.click(if (i < 5) "下一题" else "提交")
        }
        app.waitToast("答题完成！匹配度: 66.7分")
        // The stored score, 4/6 × 100 = 66.66…, is checked within 0.01. The toast shows it to one
        // decimal place.
        assertEquals(66.66, app.backend.state.invitations.values.single().score!!, 0.01)
    }

    @Test fun result_opensTheOtherPerson_follow_andMessage() {
        val her = app.registerUser("13900000002", gender = 2)
        app.invite(her, 5)
        val id = app.backend.state.invitations.keys.single()
        // Answers all five with a through the API, so every answer matches hers and the score is
        // 100.
        app.api("POST", "api/match/invitations/$id/answer",
            mapOf("answers" to (1..5).map { mapOf("question_id" to it, "selected_option" to "a") }), app.user.token)
        app.open("my_match")
        app.click("报名我的")
        app.click("已回答")
        app.waitText("匹配度 100.0分")
        app.click("查看对方")
        app.click("关注")
        app.waitToast("已关注")
        assertTrue(her.id in app.backend.state.users[app.user.id]!!.following)
        app.click("发消息")
        // The chat destination shows 聊天 plus its userId argument, which proves the navigation
        // carried her id.
        app.waitText("聊天 ${her.id}")
    }

    @Test fun myRecord_isDeleted() {
        val her = app.registerUser("13900000002", gender = 2)
        app.fund(100)
        // Bare questions with no id or source, sent by the user to her.
        val qs = (1..5).map { mapOf("question" to "问题$it", "option_a" to "甲", "option_b" to "乙", "option_c" to "丙", "answer" to "a") }
        app.api("POST", "api/match/send", mapOf("target_user_id" to her.id, "questions" to qs), app.user.token)
        app.open("my_match")
        app.waitText("用户0002")
        // The first 删除 is the icon's content description; the click() after it confirms by
        // matching text.
        app.compose.onNodeWithContentDescription("删除").performClick()
        app.click("删除")
        app.waitToast("已删除")
        // The invitation still exists after deletion, with the user listed in its hiddenFor.
        assertTrue(app.user.id in app.backend.state.invitations.values.single().hiddenFor)
    }

    @Test fun questionSets_renameAndDelete() {
        app.seedSet(5, "旧名字")
        app.open("my_question_sets")
        app.waitText("共 1 套问题集", substring = true)
        app.click("重命名")
        // onNode expects exactly one text field in the rename dialog and fails if several match.
        app.compose.onNode(hasSetTextAction()).performTextClearance()
        app.compose.onNode(hasSetTextAction()).performTextInput("新名字")
        app.click("确定")
        app.waitToast("已重命名")
        // single() also confirms that renaming did not add a second set.
        assertEquals("新名字", app.backend.state.users[app.user.id]!!.questionSets.values.single()["name"])
        app.compose.onNodeWithContentDescription("删除").performClick()
        app.click("删除")
        app.waitToast("问题集已删除")
        assertTrue(app.backend.state.users[app.user.id]!!.questionSets.isEmpty())
    }

    @Test fun questionSetEditor_createsAnAnsweredSet() {
        app.open("my_question_sets_edit/new")
        app.compose.onNode(hasSetTextAction()).performTextInput("生活")
        for (q in listOf("周末你更喜欢怎样度过？", "你的作息习惯是？", "你平时做饭吗？", "你喜欢养宠物吗？", "旅行时你更喜欢？")) {
            app.click(q)
        }
        // The five picked questions start unanswered, and each pass answers the next one with b.
        repeat(5) {
            app.click("未作答，点击设置答案")
            app.inDialog("b. ").performClick()
            app.click("确定")
        }
        app.click("保存")
        val sets = app.backend.state.users[app.user.id]!!.questionSets
        // sets is the server's map, so polling it sees the save once the request lands.
        app.waitFor("saved set") { sets.isNotEmpty() }
        assertEquals("生活", sets.values.single()["name"])
        // Saving returns the navigation to the start destination.
        app.waitText("start")
    }
}

/*
 * Checks two sending rules through the screens. First, the marriage-match 下一步 button is enabled
 * only for a fully answered set of 5 to 20 questions. Second, the group-match charge for five
 * members totals 25 coins. Sets are seeded through the API and then imported through the dialog.
 */
package com.teltera.net.ui.match

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules the send jobs rest on: 5–20 answered questions, and the group price max(price × N, minimum). */
@HiltAndroidTest
@RunWith(AndroidJUnit4::class)
@Config(application = HiltTestApplication::class)
class MatchRulesTest {
    @get:Rule val app = MatchAppRule(this)

    @Test fun questionCount_mustBeFiveToTwenty_allAnswered() {
        app.seedSet(4)
        app.seedSet(21)
        app.seedSet(6, "缺答案", unanswered = 3)
        app.seedSet(20)
        app.open("marriage_match")
        // Each triple holds a set name, the expected count, and whether 下一步 is enabled. Only 题集20
        // passes: 题集4 and 题集21 fall outside the range, and 缺答案 leaves item 3 unanswered.
        for ((name, count, ok) in listOf(Triple("题集4", 4, false), Triple("题集21", 21, false), Triple("缺答案", 6, false), Triple("题集20", 20, true))) {
            app.click("导入问题集")
            app.click(name)
            // After the first import a set is already selected, so each later import asks to
            // replace it.
            if (count != 4) app.click("替换导入")
            app.waitText("已选问题 ($count/20)")
            val next = app.compose.onNodeWithText("下一步")
            if (ok) next.assertIsEnabled() else next.assertIsNotEnabled()
        }
    }

    @Test fun groupPrice_isPricePerPersonTimesMembers_aboveTheMinimum() {
        // Five phones, 13900000002 through 13900000006, each registered as gender 2.
        val phones = (2..6).map { "1390000000$it" }
        phones.forEach { app.registerUser(it, gender = 2) }
        app.fund(100)
        app.seedSet(5, "群发题")
        app.open("group_match")
        app.importSet("群发题")
        app.click("下一步")
        phones.forEach { app.click("用户" + it.takeLast(4)) }
        app.click("下一步", substring = true)
        // 25 coins for five members is 5 per person, above the minimum. SpeedMatchSendTest's
        // two-member case shows that minimum to be 20.
        app.waitText("合计：25 金币")
    }
}

package com.teltera.net.ui.match

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.teltera.net.GroupMatchRouteContent
import com.teltera.net.MarriageMatchRouteContent
import com.teltera.net.MarriageMatchTargetRouteContent
import com.teltera.net.MatchCreateRouteContent
import com.teltera.net.MyQuestionSetsRoute
import com.teltera.net.QuestionSetEditorRoute
import org.robolectric.shadows.ShadowToast

/** The match routes with their route classes, as TelteRaNavHost registers them, plus a stand-in wallet page. */
fun MatchAppRule.open(route: String) {
    lateinit var nav: NavHostController
    compose.runOnUiThread {
        compose.activity.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "start") {
                composable("start") { Text("start") }
                composable("match_create") { MatchCreateRouteContent(nav)(this, it) }
                composable("marriage_match") { MarriageMatchRouteContent(nav)(this, it) }
                composable("group_match") { GroupMatchRouteContent(nav)(this, it) }
                composable("marriage_match/{targetUserId}") { MarriageMatchTargetRouteContent(nav)(this, it) }
                composable("my_match") {
                    MyMatchScreen(onBack = { nav.popBackStack() }, onChatDetailClick = { u -> nav.navigate("chat_detail/${u.id}") })
                }
                composable("my_question_sets") { MyQuestionSetsRoute(nav)(this, it) }
                composable("my_question_sets_edit/{setId}") { QuestionSetEditorRoute(nav)(this, it) }
                composable("wallet") { Text("钱包页") }
                composable("chat_detail/{userId}") { Text("聊天 " + it.arguments?.getString("userId")) }
            }
        }
    }
    compose.waitForIdle()
    compose.runOnUiThread { nav.navigate(route) }
}

fun MatchAppRule.waitText(text: String, substring: Boolean = false) =
    waitFor("text \"$text\"") { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun MatchAppRule.click(text: String, substring: Boolean = false) {
    waitFor("text \"$text\"") {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() || run {
            // rows of a lazy list past the screen are not composed until scrolled to
            val lists = compose.onAllNodes(hasScrollToNodeAction())
            repeat(lists.fetchSemanticsNodes().size) { i -> runCatching { lists[i].performScrollToNode(hasText(text, substring)) } }
            false
        }
    }
    val node = compose.onAllNodesWithText(text, substring)[0]
    runCatching { node.performScrollTo() }
    node.performClick()
}

fun MatchAppRule.inDialog(text: String): SemanticsNodeInteraction =
    compose.onNode(hasText(text, substring = true) and hasAnyAncestor(isDialog()))

fun MatchAppRule.waitToast(text: String) = waitFor("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

/** Idles the UI (effects included) until [condition] holds. */
fun MatchAppRule.waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + TIMEOUT
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("$what not reached; latest toast: \"${ShadowToast.getTextOfLatestToast()}\"")
        compose.waitForIdle()
        Thread.sleep(20)
    }
}

/** A verified user with [coins] coins: only payment or an admin could set these, so the test sets them. */
fun MatchAppRule.fund(u: TestUser, coins: Int) = backend.state.users[u.id]!!.run { verified = true; rechargeCoins = coins }

fun MatchAppRule.fund(coins: Int) = fund(user, coins)

/** One of the user's saved question sets, [n] items, all answered "a" unless [unanswered]. */
fun MatchAppRule.seedSet(n: Int, name: String = "题集$n", unanswered: Int? = null, owner: TestUser = user) {
    val items = (1..n).map { i ->
        mapOf("questionId" to i, "question" to "问题$i", "optionA" to "甲$i", "optionB" to "乙$i", "optionC" to "丙$i",
            "source" to "system", "answer" to if (i == unanswered) null else "a")
    }
    api("POST", "api/user/my-question-sets", mapOf("id" to "set-$name", "name" to name, "items" to items), owner.token)
}

/** [from] sends [user] an invitation of [n] questions, all answered "a" by the sender. */
fun MatchAppRule.invite(from: TestUser, n: Int) {
    fund(from, 100)
    val qs = (1..n).map { i ->
        mapOf("question_id" to i, "source" to "system", "answer" to "a", "question" to "问题$i",
            "option_a" to "甲$i", "option_b" to "乙$i", "option_c" to "丙$i")
    }
    api("POST", "api/match/send", mapOf("target_user_id" to user.id, "questions" to qs), from.token)
}

/** Step 0: imports the saved set [name] through the import dialog. */
fun MatchAppRule.importSet(name: String) {
    click("导入问题集")
    click(name)
}

/** Generous: the stand-in answers at once, but a loaded machine runs the main looper slowly. */
const val TIMEOUT = 30_000L

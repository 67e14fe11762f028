/*
 * Extends AppRule for the settings tests. open replaces the activity's content with a NavHost that
 * holds the settings routes, waits for composition, then navigates to the asked route. The polling
 * helpers drain Robolectric's main looper before each check, because work posted from other
 * threads would otherwise stay queued. me reads the signed-in user's record straight from the
 * backend stub's state.
 */
package com.teltera.net.ui.user

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.teltera.net.AboutRouteContent
import com.teltera.net.AccountSecurityRoute
import com.teltera.net.BlockListRoute
import com.teltera.net.ChangePasswordRoute
import com.teltera.net.DeactivateAccountRoute
import com.teltera.net.FeedbackRouteContent
import com.teltera.net.HelpRoute
import com.teltera.net.NavNotificationSettingsContent
import com.teltera.net.NavSettingsContent
import com.teltera.net.PrivacyRoute
import com.teltera.net.SystemNotificationRoute
import com.teltera.net.testing.AppRule
import com.teltera.stub.server.UserRec
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The settings routes with their route classes, as TelteRaNavHost registers them; returns the controller. */
fun AppRule.open(route: String): NavHostController {
    // nav is assigned inside composition, so it is lateinit. It is only read after waitForIdle has
    // let the content compose.
    lateinit var nav: NavHostController
    compose.runOnUiThread {
        compose.activity.setContent {
            nav = rememberNavController()
            // Starting at a plain "start" page puts the asked route on top of it. "login" is
            // registered so that navigation to it has a target.
            NavHost(nav, startDestination = "start") {
                composable("start") { Text("start") }
                composable("login") { Text("登录页") }
                // Some route classes are used as functions taking the scope and back-stack entry.
                // Others expose an invoke that needs the class as receiver, hence the with blocks.
                composable("settings") { NavSettingsContent(nav)(this, it) }
                composable("notification_settings") { NavNotificationSettingsContent(nav)(this, it) }
                composable("system_notification") { with(SystemNotificationRoute(nav)) { invoke(it) } }
                composable("account_security") { with(AccountSecurityRoute(nav)) { invoke(it) } }
                composable("change_password") { with(ChangePasswordRoute(nav)) { invoke(it) } }
                composable("deactivate_account") { with(DeactivateAccountRoute(nav)) { invoke(it) } }
                composable("help") { with(HelpRoute(nav)) { invoke(it) } }
                composable("privacy") { with(PrivacyRoute(nav)) { invoke(it) } }
                composable("about") { AboutRouteContent(nav)(this, it) }
                composable("feedback") { FeedbackRouteContent(nav)(this, it) }
                composable("block_list") { BlockListRoute(nav)(this, it) }
            }
        }
    }
    // Waiting first makes sure composition has run and set nav before navigate is called on it.
    compose.waitForIdle()
    compose.runOnUiThread { nav.navigate(route) }
    return nav
}

/** Waits (10 s) for [condition], running the main looper meanwhile. */
fun AppRule.until(condition: () -> Boolean) =
    compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/**
 * Only the most recent toast is compared, so an earlier toast with the same text also satisfies
 * the wait.
 */
fun AppRule.waitToast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

/** The signed-in user as the stand-in holds it. */
val AppRule.me: UserRec get() = backend.state.users.getValue(user.id)

/**
 * The back press goes through the activity's dispatcher on the UI thread, so the NavHost's back
 * handler pops the current route.
 */
fun AppRule.back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

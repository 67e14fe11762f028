/*
 * Exercises the settings pages through AppRule with a signed-in user. Each test mounts the
 * settings routes and navigates to one of them with open. It then acts with clicks, semantics
 * matchers and back presses, and polls with until, which also drains the main looper. Results are
 * checked in the nav controller's route, the latest toast, the backend stub's state, or what
 * Robolectric's shadows recorded: the notification channel, started activities, WebView data and
 * files in the cache.
 */
package com.teltera.net.ui.user

import android.app.NotificationManager
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltera.net.testing.AppRule
import com.teltera.net.util.NotificationHelper
import com.teltera.net.util.SystemNotificationPrefs
import com.teltera.stub.server.MessageRec
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J1.15–1.27: settings and the pages it opens. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreensTest {
    /**
     * With loggedIn set, a user and token exist before each test, which the block test uses to
     * call the API directly.
     */
    @get:Rule val app = AppRule(loggedIn = true)
    private val ctx get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * The update test registers a resolver for this URI and compares it with the installer
     * intent's data. The file under cacheDir that it reads back lives at the matching
     * "updates/app_update.apk" path.
     */
    private val apkUri get() = Uri.parse("content://${ctx.packageName}.fileprovider/updates/app_update.apk")

    @Test fun settingsMenu_opensEachPage() {
        val nav = app.open("settings")
        listOf("消息通知" to "notification_settings", "账号安全" to "account_security", "帮助" to "help",
            "黑名单" to "block_list", "隐私" to "privacy", "关于相知网" to "about", "用户反馈" to "feedback"
        ).forEach { (title, target) ->
            app.click(title)
            // Each item must reach its own route, and the back press must return to "settings"
            // before the next title is clicked. Otherwise the next click would search the wrong
            // page.
            app.until { nav.currentDestination?.route == target }
            app.back()
            app.until { nav.currentDestination?.route == "settings" }
        }
    }

    @Test fun notificationSettings_switchReachesServer_andSystemSwitchTurnsChannelOffAndOn() {
        val nav = app.open("notification_settings")
        app.waitText("极速匹配")
        // The first toggleable node on this page is taken to be the speed-match switch. One tap
        // must turn the server's "speed_match" setting to false.
        app.compose.onAllNodes(isToggleable())[0].performClick()
        app.until { app.me.notificationSettings["speed_match"] == false }
        app.click("系统通知")
        app.until { nav.currentDestination?.route == "system_notification" }
        // The first switch on the system-notification page is tapped twice, off and then on. Each
        // state is awaited in SystemNotificationPrefs before the next tap.
        app.compose.onAllNodes(isToggleable())[0].performClick()
        app.until { !SystemNotificationPrefs.isEnabled(ctx) }
        app.compose.onAllNodes(isToggleable())[0].performClick()
        app.until { SystemNotificationPrefs.isEnabled(ctx) }
        // After the switch is turned back on, the system channel must be back at default
        // importance, not left at a lowered one.
        val channel = ctx.getSystemService(NotificationManager::class.java).getNotificationChannel(NotificationHelper.SYSTEM_CHANNEL_ID)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.importance)
    }

    @Test fun blockList_unblocks() {
        // A second user is blocked through the API before the page opens, so the list starts with
        // exactly one entry.
        val her = app.registerUser("13900000002", gender = 2, nickname = "小红")
        app.api("POST", "api/user/${her.id}/block", emptyMap<String, Any>(), app.user.token)
        app.open("block_list")
        app.waitText("小红")
        app.click("取消拉黑")
        app.waitToast("已取消拉黑")
        app.waitText("暂无拉黑用户")
        // The unblock must reach the server, leaving the signed-in user's blocked collection
        // empty, not just the screen.
        assertTrue(app.me.blocked.isEmpty())
    }

    @Test fun help_showsConfiguredPage() {
        app.open("help")
        app.waitText("帮助中心")
    }

    @Test fun privacy_showsPolicy_andLeadsToDeactivation() {
        val nav = app.open("privacy")
        app.click("隐私政策")
        app.waitText("不会向第三方出售")
        app.back()
        app.click("注销账号")
        app.until { nav.currentDestination?.route == "deactivate_account" }
    }

    @Test fun about_showsAgreement_andUpdateDownloadsAndStartsInstaller() {
        app.backend.state.appInfo["version"] = "4.1.0"
        // The shadow package manager allows install requests and resolves an ACTION_VIEW of the
        // APK URI and type to a fake installer activity. That gives the update flow a handler to
        // start.
        shadowOf(ctx.packageManager).apply {
            setCanRequestPackageInstalls(true)
            addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, APK_TYPE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "installer"; name = "Installer" } })
        }
        app.open("about")
        app.waitText("40052")
        app.click("用户协议")
        // The agreement is loaded into a WebView with loadDataWithBaseURL, so the test searches
        // the view tree and checks the loaded HTML for a phrase.
        app.until { webView()?.let { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("文明交友") } == true }
        app.back()
        app.click("检查更新")
        app.waitText("最新版本：4.1.0")
        app.click("立即更新")
        // The installer start is peeked until it appears, then taken. Its data and type must
        // match, and the downloaded file's bytes must equal the package the backend serves.
        app.until { shadowOf(ctx).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val installer = shadowOf(ctx).nextStartedActivity
        assertEquals(apkUri, installer.data)
        assertEquals(APK_TYPE, installer.type)
        assertArrayEquals(app.backend.state.appPackage, File(ctx.cacheDir, "updates/app_update.apk").readBytes())
    }

    @Test fun startupCheck_offersTheNewVersion() {
        app.backend.state.appInfo["version"] = "4.1.0"
        // Recreating the activity runs the startup check again, now against the newer version set
        // above.
        app.compose.activityRule.scenario.recreate()
        app.waitText("发现新版本")
        app.waitText("当前版本：4.0.52")
    }

    @Test fun feedback_submitsTextAndScreenshot() {
        // A three-byte file in the cache serves as the screenshot the picker returns.
        val shot = Uri.fromFile(File(ctx.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) })
        app.open("feedback")
        app.compose.onAllNodes(hasSetTextAction())[0].performTextInput("闪退了")
        app.compose.onAllNodesWithContentDescription("添加截图")[0].performClick()
        val activity = shadowOf(app.compose.activity)
        // The picker the screen just started is answered with RESULT_OK and a ClipData holding the
        // one file URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
            Intent().apply { clipData = ClipData.newRawUri("", shot) })
        // Exactly one remove button means exactly one screenshot was attached before submitting.
        app.until { app.compose.onAllNodesWithContentDescription("移除截图").fetchSemanticsNodes().size == 1 }
        app.click("提交反馈")
        app.waitToast("反馈提交成功，感谢您的反馈")
        // single() fails if the backend received no feedback or more than one.
        val sent = app.backend.state.feedback.single()
        assertEquals("闪退了", sent["content"])
        assertEquals(1, (sent["images"] as List<*>).size)
    }

    @Test fun consultation_showsHistory_andSends() {
        // Seeds one history message between id 0 and the signed-in user. The consultation page
        // must list it, and the sent reply is looked for addressed to 0.
        app.backend.state.messages["m1"] = MessageRec("m1", 0L, app.user.id, 1, "您好，请问有什么可以帮您？", null, null, null)
        app.open("feedback")
        app.click("在线咨询")
        app.waitText("您好，请问有什么可以帮您？")
        app.compose.onAllNodes(hasSetTextAction())[0].performTextInput("怎么充值")
        app.compose.onAllNodesWithContentDescription("发送")[0].performClick()
        app.until { app.backend.state.messages.values.any { it.to == 0L && it.from == app.user.id && it.content == "怎么充值" } }
    }

    /**
     * Used both when registering the fake installer's resolve info and when checking the started
     * intent's type.
     */
    private companion object { const val APK_TYPE = "application/vnd.android.package-archive" }

    /**
     * Searches depth-first from the decor view and returns the first WebView, or null when none is
     * attached.
     */
    private fun webView(): WebView? {
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g ->
            (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) }
        }
        return find(app.compose.activity.window.decorView)
    }
}

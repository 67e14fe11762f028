package com.teltera.net.ui.user

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import com.teltera.net.util.SystemNotificationPrefs
import com.teltera.stub.server.MessageRec
import com.teltera.stub.server.Upload
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class, qualifiers = "w411dp-h891dp")
class SettingsScreensTest : SettingsTest() {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test fun settingsMenu_opensEachPage() {
        open("settings")
        listOf("消息通知" to "notification_settings", "账号安全" to "account_security", "帮助" to "help",
            "黑名单" to "block_list", "隐私" to "privacy", "关于相知网" to "about", "用户反馈" to "feedback"
        ).forEach { (title, target) ->
            tap(title)
            until { route() == target }
            compose.onAllNodesWithContentDescription("返回")[0].performClick()
            until { route() == "settings" }
        }
    }

    @Test fun notificationSettings_switchReachesServer() {
        open("notification_settings")
        waitText("极速匹配")
        compose.onAllNodes(isToggleable())[0].performClick()
        until { st { me.notificationSettings["speed_match"] == false } }
        tap("系统通知")
        until { route() == "system_notification" }
        compose.onAllNodes(isToggleable())[0].performClick()
        until { !SystemNotificationPrefs.isEnabled(app) }
    }

    @Test fun help_showsConfiguredPage() {
        open("help")
        waitText("帮助中心", substring = true)
    }

    @Test fun privacy_showsPolicy_andLeadsToDeactivation() {
        open("privacy")
        tap("隐私政策")
        waitText("不会向第三方出售", substring = true)
        compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        tap("注销账号")
        until { route() == "deactivate_account" }
    }

    @Test fun about_showsAgreement_andUpdateDownloadsAndStartsInstaller() {
        st {
            uploads["new.apk"] = Upload("PK\u0003\u0004apk".toByteArray(), "application/vnd.android.package-archive")
            appInfo["version"] = "4.1.0"; appInfo["file_size"] = 7L; appInfo["download_url"] = "/uploads/new.apk"
        }
        val apkUri = Uri.parse("content://${app.packageName}.fileprovider/updates/app_update.apk")
        shadowOf(app.packageManager).apply {
            setCanRequestPackageInstalls(true)
            addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "installer"; name = "Installer" } })
        }
        open("about")
        tap("用户协议")
        until { webView()?.let { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("文明交友") } == true }
        compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        tap("检查更新")
        waitText("最新版本：4.1.0")
        tap("立即更新")
        until { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val apk = File(app.cacheDir, "updates/app_update.apk")
        assertEquals("PK\u0003\u0004apk", apk.readText())
        assertEquals(apkUri, shadowOf(app).nextStartedActivity.data)
    }

    @Test fun feedback_submitsTextAndScreenshot() {
        val shot = File(app.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        open("feedback")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("闪退了")
        compose.onAllNodesWithContentDescription("添加截图")[0].performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(shot)).apply { clipData = android.content.ClipData.newRawUri("", Uri.fromFile(shot)) })
        until { compose.onAllNodesWithContentDescription("移除截图").fetchSemanticsNodes().size == 1 }
        tap("提交反馈")
        waitToast("反馈提交成功，感谢您的反馈")
        val sent = st { feedback.single() }
        assertEquals("闪退了", sent["content"])
        assertEquals(1, (sent["images"] as List<*>).size)
    }

    @Test fun consultation_showsHistory_andSends() {
        st { messages["m1"] = MessageRec("m1", 0L, me.id, 1, "您好，请问有什么可以帮您？", null, null, null) }
        open("feedback")
        tap("在线咨询")
        waitText("您好，请问有什么可以帮您？")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("怎么充值")
        compose.onAllNodesWithContentDescription("发送")[0].performClick()
        until { st { messages.values.any { it.to == 0L && it.from == me.id && it.content == "怎么充值" } } }
        waitText("怎么充值")
    }

    private fun webView(): WebView? {
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g ->
            (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) }
        }
        return find(activity.window.decorView)
    }
}

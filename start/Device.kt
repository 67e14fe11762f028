/*
 * The start command's device (run by start/start.sh, not a test): Robolectric is the app's host here. It starts
 * the backend stand-in on a free localhost port, points the app's base-URL setting at it, launches MainActivity
 * through TelteRaApp and Hilt, then applies the commands read one a line from the file given or stdin, as a
 * person's touch or typing would (scrolling the target into view first), and prints the texts on screen after each:
 *   tap <text>   type <field's label or placeholder> <text>   pick <image file>...   notification <text>   allow
 *   deny   back   wait <ms>   screen   shot <file.png>
 * As a device would, it runs the services that the app starts, lets the time that passes reach the app's clocks,
 * lays out dialog windows, and prints the toasts shown, what a WebView was given, what the app opened outside
 * itself, the notifications posted (when allowed) and the permissions it asks for. The stand-in's log (e.g. the
 * SMS codes it sends) goes to stdout as well.
 */
package com.teltera.net.start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.geometry.center
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.espresso.IdlingRegistry
import androidx.test.platform.app.InstrumentationRegistry
import com.teltera.net.MainActivity
import com.teltera.net.data.remote.ApiConfig
import com.teltera.net.testing.DialogLayout
import com.teltera.stub.server.BackendStub
import java.io.File
import java.time.Duration
import java.util.Collections
import java.util.IdentityHashMap
import kotlin.math.abs
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Device {
    private lateinit var backend: BackendStub
    private val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0
    private var toastsPrinted = 0
    private var started = 0L
    private var clockAtStart = 0L
    private val notificationsSeen = Collections.newSetFromMap(IdentityHashMap<Notification, Boolean>())
    private val notificationsShown = Collections.newSetFromMap(IdentityHashMap<Notification, Boolean>())
    private var permissionAsked: ShadowActivity.PermissionsRequest? = null
    private var permissionRequest: ShadowActivity.PermissionsRequest? = null
    private val deniedBefore = mutableSetOf<String>()
    private val ongoingTold = mutableMapOf<String, String>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            backend = BackendStub.start()
            System.setProperty(ApiConfig.BASE_URL_PROPERTY, backend.baseUrl)
            IdlingRegistry.getInstance().register(DialogLayout)
            // the device's package installer, which takes an APK handed on with ACTION_VIEW
            val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
            shadowOf(app.packageManager).addActivityIfNotPresent(installer)
            shadowOf(app.packageManager).addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/vnd.android.package-archive")
            })
        }
        override fun after() {
            IdlingRegistry.getInstance().unregister(DialogLayout)
            backend.close()
        }
    }).around(compose)

    @Test
    fun run() {
        generateSequence { shadowOf(app).nextStartedActivity }.count() // the launch of MainActivity itself
        val launchIntent = compose.activity.intent
        started = System.currentTimeMillis()
        clockAtStart = compose.mainClock.currentTime
        settle(1500)
        printScreen()
        val input = System.getProperty("teltera.start.input")?.let { File(it).bufferedReader() } ?: System.`in`.bufferedReader()
        for (raw in input.lineSequence()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val (cmd, arg) = (line.split(Regex("\\s+"), limit = 2) + "").let { it[0] to it[1] }
            try {
                when (cmd) {
                    "tap" -> tap(arg)
                    "type" -> type(arg)
                    "pick" -> pick(arg.split(Regex("\\s+")).filter { it.isNotEmpty() }.map { File(it) })
                    "notification" -> openNotification(arg)
                    "allow", "deny" -> answerPermissions(cmd == "allow")
                    "back" -> Espresso.pressBackUnconditionally()
                    "wait" -> settle(arg.toLong())
                    "screen" -> {}
                    "shot" -> { shot(File(arg)); println("saved $arg") }
                    else -> println("? commands: tap <text>, type <label> <text>, pick <image file>..., notification <text>, allow, deny, back, wait <ms>, screen, shot <file.png>")
                }
            } catch (e: Throwable) {
                println("! ${e.message?.lineSequence()?.firstOrNull()}")
            }
            settle(700)
            printScreen()
        }
        // MainActivity.onNewIntent takes an opened notification's intent as its own, while ActivityScenario knows its
        // activity only by the intent that launched it: the activity has that back once the input ends, else closing
        // would wait for ever for an activity that the scenario no longer knows
        compose.activity.intent = launchIntent
    }

    /**
     * Taps [text] where a finger on that word would: on the node that shows it (a clickable one first, e.g. a
     * dialog's button before its title of the same words), at the text's own place; a plain label beside a
     * control (a check box's text) stands for that control.
     */
    private fun tap(text: String) {
        val found = listOf(hasText(text), hasContentDescription(text), hasText(text, substring = true)).firstNotNullOfOrNull { m ->
            compose.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().takeIf { it.isNotEmpty() }
        } ?: throw NoSuchElementException("nothing on screen matches")
        fun clickable(n: SemanticsNode?) = n != null && SemanticsActions.OnClick in n.config
        fun target(n: SemanticsNode): SemanticsNode? = generateSequence(n) { it.parent }.firstOrNull(::clickable)
            ?: n.parent?.children.orEmpty().let { s -> val i = s.indexOfFirst { it.id == n.id }; listOf(s.getOrNull(i - 1), s.getOrNull(i + 1)).firstOrNull(::clickable) }
        val shown = found.firstOrNull { target(it) != null } ?: found.first()
        // the same node (ids repeat from one window to the next)
        val the = { n: SemanticsNode -> compose.onNode(SemanticsMatcher("node ${n.id}") { it.id == n.id && it.layoutInfo === n.layoutInfo }, useUnmergedTree = true) }
        runCatching { the(shown).performScrollTo() }
        compose.waitForIdle()
        val word = the(shown).fetchSemanticsNode()
        val hit = target(word) ?: word
        val at = if (hit.boundsInRoot.contains(word.boundsInRoot.center)) word.boundsInRoot.center - hit.boundsInRoot.topLeft
            else hit.boundsInRoot.size.center
        the(hit).performTouchInput { click(at) }
    }

    /**
     * Puts the text into a field: the label is the longest leading part of [arg] that names a field on screen (its
     * label or placeholder, a whole match before a partial one), the rest is the text.
     */
    private fun type(arg: String) {
        val words = Regex("\\S+").findAll(arg).toList()
        for (n in words.size downTo 1) {
            val label = arg.substring(0, words[n - 1].range.last + 1)
            val field = runCatching { node(hasSetTextAction() and hasText(label), hasSetTextAction() and hasText(label, substring = true)) }
                .getOrNull() ?: continue
            field.apply { runCatching { performScrollTo() }; performTextReplacement(arg.substring(label.length).trim()) }
            return
        }
        throw NoSuchElementException("no field on screen is named so")
    }

    /**
     * Taps the newest notification whose title or text holds [text], as in the notification shade: its content
     * intent reaches the activity on screen when it names it (singleTop, so onNewIntent), else it is sent.
     */
    private fun openNotification(text: String) {
        val nm = app.getSystemService(NotificationManager::class.java)
        val posted = nm.activeNotifications.filter { it.notification in notificationsShown }.sortedByDescending { it.postTime }
            .firstOrNull { n -> listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).any { n.notification.extras.getCharSequence(it)?.contains(text) == true } }
            ?: throw NoSuchElementException("no notification shown holds it")
        if (posted.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) nm.cancel(posted.tag, posted.id)
        val pending = posted.notification.contentIntent ?: return
        val intent = shadowOf(pending).savedIntent
        val activity = compose.activity
        if (intent.component?.className == activity.javaClass.name) {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent(intent))
        } else pending.send()
    }

    /** Answers the app's open permission request as the system prompt would; a second denial is for good. */
    private fun answerPermissions(allow: Boolean) {
        val request = permissionRequest ?: throw IllegalStateException("no permission request is open")
        permissionRequest = null
        val permissions = request.requestedPermissions
        for (p in permissions) {
            if (allow) shadowOf(app).grantPermissions(p) else {
                shadowOf(app).denyPermissions(p)
                shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(p, deniedBefore.add(p))
            }
        }
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        compose.activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
    }

    /** Answers the picture picker that the app has just opened with [files], as choosing them there would. */
    private fun pick(files: List<File>) {
        val activity = compose.activity
        val pickers = setOf(MediaStore.ACTION_PICK_IMAGES, Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT)
        // Robolectric hands the newest request first
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.action in pickers }
            ?: throw IllegalStateException("no picker is open")
        require(files.isNotEmpty() && files.all { it.isFile }) { "pick <image file>...: a file that exists" }
        val uris = files.map { Uri.fromFile(it.absoluteFile) }
        val result = Intent().setData(uris.first())
        if (uris.size > 1) result.clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /** The first node matching the first matcher that matches anything. */
    private fun node(vararg matchers: SemanticsMatcher) = matchers.firstNotNullOfOrNull { m ->
        compose.onAllNodes(m).takeIf { it.fetchSemanticsNodes().isNotEmpty() }?.get(0)
    } ?: throw NoSuchElementException("nothing on screen matches")

    /**
     * Lets [ms] of real time pass (the stand-in answers on other threads) while the main looper and the services
     * that the app starts run, and Compose's clock keeps up with the time since the start (waiting for idle may
     * have run it ahead, through an animation).
     */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            val behind = (System.currentTimeMillis() - started) - (compose.mainClock.currentTime - clockAtStart)
            if (behind > 0) compose.mainClock.advanceTimeBy(behind)
            runServices()
            compose.waitForIdle()
        }
    }

    /** Each service that the app started: created once, then given each start; one that stopped itself ends. */
    private fun runServices() {
        for (intent in generateSequence { shadowOf(app).nextStartedService }) {
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            controller.withIntent(intent).startCommand(0, ++startId)
            if (shadowOf(controller.get()).isStoppedBySelf) services.remove(name)?.destroy()
        }
    }

    private fun printScreen() {
        println("--- screen ---")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(false).forEach { texts(it) }
        windows().forEach { webViews(it) }
        val toasts = shadowOf(app).shownToasts
        toasts.drop(toastsPrinted).forEach { println("  (toast) ${ReflectionHelpers.getField<String>(Shadow.extract<Any>(it), "text")}") }
        toastsPrinted = toasts.size
        // what the notification shade shows (none without the permission to post them); an ongoing one that is
        // posted again unchanged (a service's) is not told again
        val posted = app.getSystemService(NotificationManager::class.java).activeNotifications.filter { notificationsSeen.add(it.notification) }
        if (app.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            for (n in posted.sortedBy { it.postTime }) {
                notificationsShown.add(n.notification)
                val extras = n.notification.extras
                val told = "${extras.getCharSequence(Notification.EXTRA_TITLE) ?: ""}: ${extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""}"
                if (ongoingTold.put(n.key, told) != told || n.notification.flags and Notification.FLAG_ONGOING_EVENT == 0) println("  (notification) $told")
            }
        }
        shadowOf(compose.activity).lastRequestedPermission?.takeIf { it !== permissionAsked }?.let {
            permissionAsked = it
            permissionRequest = it
            println("  (asks) ${it.requestedPermissions.joinToString()}")
        }
        // Robolectric hands the newest first: print them in the order they were started
        for (intent in generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()) {
            println("  (opens) ${intent.action} ${intent.data ?: ""}".trimEnd() + (intent.type?.let { " ($it)" } ?: ""))
            // the system page "install unknown apps", where the person allows it for this app
            if (intent.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        }
    }

    private fun texts(n: SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.ToggleableState)?.let { state ->
            // its label: its own text, else the nearest text beside it on the same line
            val box = n.boundsInRoot
            val label = firstText(n) ?: n.parent?.children.orEmpty()
                .filter { it.id != n.id && it.boundsInRoot.top < box.bottom && it.boundsInRoot.bottom > box.top }
                .sortedBy { abs(it.boundsInRoot.center.x - box.center.x) }.firstNotNullOfOrNull { firstText(it) }
            println("  [${if (state == ToggleableState.On) "on" else if (state == ToggleableState.Off) "off" else "partly"}] ${label.orEmpty()}")
        }
        n.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [${it.text}]") }
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
        n.children.forEach { texts(it) }
    }

    private fun firstText(n: SemanticsNode): String? =
        n.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text ?: n.children.firstNotNullOfOrNull { firstText(it) }

    /** What each WebView shown was given: its URL, or the text of the HTML it loaded. */
    private fun webViews(v: View) {
        if (v is WebView && v.isShown) {
            val web = shadowOf(v)
            val html = web.lastLoadDataWithBaseURL?.data ?: web.lastLoadData?.data
            val text = html?.let { Html.fromHtml(it.replace(Regex("(?is)<(style|script)\\b.*?</\\1>"), ""), Html.FROM_HTML_MODE_COMPACT) }
            (text?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() } ?: listOf(web.lastLoadedUrl)).forEach { println("  (web) $it") }
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) webViews(v.getChildAt(i))
    }

    /** The activity's window, then each other window shown over it. */
    private fun windows(): List<View> {
        val decor = compose.activity.window.decorView
        val wm = WindowManagerGlobal.getInstance()
        return listOf(decor) + wm.viewRootNames.map { wm.getRootView(it) }.filter { it !== decor && it.isShown }
    }

    /** The activity's window, then each dialog window over it (dimmed behind, centred as the system places it). */
    private fun shot(file: File) {
        val decor = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        windows().drop(1).forEach { v: View ->
            canvas.drawColor(Color.argb(100, 0, 0, 0))
            canvas.save()
            canvas.translate((decor.width - v.width) / 2f, (decor.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            args.firstOrNull()?.let { System.setProperty("teltera.start.input", File(it).absolutePath) }
            val result = JUnitCore().run(Request.method(Device::class.java, "run"))
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

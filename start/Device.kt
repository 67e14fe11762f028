/*
 * The start command's device (run by start/start.sh, not a test): Robolectric is the app's host here. It starts
 * the backend stand-in on a free localhost port, points the app's base-URL setting at it, launches MainActivity
 * through TelteRaApp and Hilt, then applies the commands read one a line from the file given or stdin, as a
 * person's touch or typing would (scrolling the target into view first), and prints the texts on screen after each:
 *   tap <text>   type <field's label or placeholder> <text>   back   wait <ms>   screen   shot <file.png>
 * The stand-in's log (e.g. the SMS codes it sends) goes to stdout as well.
 */
package com.teltera.net.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import com.teltera.net.MainActivity
import com.teltera.net.data.remote.ApiConfig
import com.teltera.stub.server.BackendStub
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Device {
    private lateinit var backend: BackendStub
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            backend = BackendStub.start()
            System.setProperty(ApiConfig.BASE_URL_PROPERTY, backend.baseUrl)
        }
        override fun after() = backend.close()
    }).around(compose)

    @Test
    fun run() {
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
                    "tap" -> tapTarget(arg).apply { runCatching { performScrollTo() } }.performClick()
                    "type" -> {
                        val (label, text) = (arg.split(Regex("\\s+"), limit = 2) + "").let { it[0] to it[1] }
                        node(hasSetTextAction() and hasText(label), hasSetTextAction() and hasText(label, substring = true))
                            .apply { runCatching { performScrollTo() }; performClick(); performTextInput(text) }
                    }
                    "back" -> Espresso.pressBackUnconditionally()
                    "wait" -> settle(arg.toLong())
                    "screen" -> {}
                    "shot" -> { shot(File(arg)); println("saved $arg") }
                    else -> println("? commands: tap <text>, type <label> <text>, back, wait <ms>, screen, shot <file.png>")
                }
            } catch (e: Throwable) {
                println("! ${e.message?.lineSequence()?.firstOrNull()}")
            }
            settle(700)
            printScreen()
        }
    }

    /** The node showing [text]; a plain label beside a control (a check box's text) stands for that control. */
    private fun tapTarget(text: String): SemanticsNodeInteraction {
        val found = node(hasText(text), hasContentDescription(text), hasText(text, substring = true))
        val n = found.fetchSemanticsNode()
        if (SemanticsActions.OnClick in n.config) return found
        val siblings = n.parent?.children.orEmpty()
        val i = siblings.indexOfFirst { it.id == n.id }
        val beside = listOfNotNull(siblings.getOrNull(i - 1), siblings.getOrNull(i + 1)).firstOrNull { SemanticsActions.OnClick in it.config }
            ?: return found
        return compose.onNode(SemanticsMatcher("beside $text") { it.id == beside.id })
    }

    /** The first node matching the first matcher that matches anything. */
    private fun node(vararg matchers: SemanticsMatcher) = matchers.firstNotNullOfOrNull { m ->
        compose.onAllNodes(m).takeIf { it.fetchSemanticsNodes().isNotEmpty() }?.get(0)
    } ?: throw NoSuchElementException("nothing on screen matches")

    /** Lets [ms] of real time pass (the stand-in answers on other threads) while the main looper and Compose run. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            compose.waitForIdle()
        }
    }

    private fun printScreen() {
        println("--- screen ---")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(false).forEach { texts(it) }
    }

    private fun texts(n: SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [${it.text}]") }
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
        n.children.forEach { texts(it) }
    }

    /** The activity's window, then each dialog window over it (dimmed behind, centred as the system places it). */
    private fun shot(file: File) {
        val decor = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        val wm = WindowManagerGlobal.getInstance()
        wm.viewRootNames.map { wm.getRootView(it) }.filter { it !== decor && it.isShown }.forEach { v: View ->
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

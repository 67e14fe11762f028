/*
 * Drives the publish-post route with a replaced activity result registry, so the photo picker
 * answers at once with count copies of one temporary PNG. Several buttons have blank text, so
 * blankButton picks them by their place on screen, either inside a dialog or outside all dialogs.
 * The tests type text, make a selection bold, pick images and publish. They then check the stored
 * post's content and uploaded image URL, and that a selection is capped at nine.
 */
package com.teltera.net.ui.post

import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.text.TextRange
import androidx.core.app.ActivityOptionsCompat
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class, qualifiers = "w411dp-h891dp")
class PublishPostScreenTest : ScreenTest() {
    /** The publish screen, whose photo picker returns [count] pictures. */
    private fun open(count: Int) {
        // An 8x8 PNG is written to a temp file, and every returned Uri points at this same file.
        val file = File.createTempFile("photo", ".png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                // No activity is started: each launch is answered at once with a list of count
                // Uris as its result, which is the shape a multi-image picker yields.
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, List(count) { Uri.fromFile(file) })
                }
            }
        }
        // The picker owner wraps the route's content, so launchers registered inside the screen go
        // through this registry.
        showRoute("publish_post") { CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker, content = it) }
        // 0/9 is the image counter; its appearance means the screen is ready.
        waitText("0/9")
    }

    /** The unlabeled buttons (their texts are blank in the code), top to bottom and left to right. */
    private fun blankButton(index: Int, inDialog: Boolean = false) {
        // Matches button-role nodes with blank text, limited to dialog descendants or to nodes
        // outside any dialog.
        val matcher = hasText("") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
            (if (inDialog) hasAnyAncestor(isDialog()) else !hasAnyAncestor(isDialog()))
        val nodes = compose.onAllNodes(matcher).fetchSemanticsNodes()
        // Indices are sorted by top edge, then left edge. For example, with back and publish in
        // one row and emoji and bold below, index 0 is back, 1 is publish and 3 is bold.
        val order = nodes.indices.sortedWith(compareBy({ nodes[it].boundsInRoot.top }, { nodes[it].boundsInRoot.left }))
        compose.onAllNodes(matcher)[order[index]].performClick()
    }

    @Test fun publishFormattedTextWithUploadedImage() {
        open(1)
        compose.onNode(hasSetTextAction()).performTextInput("你好世界")
        // Selecting characters 0 to 2 before the bold button makes the first two characters bold,
        // giving **你好** in the content.
        compose.onNode(hasSetTextAction()).performTextInputSelection(TextRange(0, 2))
        blankButton(3) // back, publish | emoji | bold
        // Collapsing the cursor to 0 makes the next input go before the bold run, producing the
        // leading 说.
        compose.onNode(hasSetTextAction()).performTextInputSelection(TextRange(0))
        compose.onNode(hasSetTextAction()).performTextInput("说")
        tap("0/9")
        waitText("已选择 1 张图片 (最多9张)")
        // The first blank button inside the picker's confirmation dialog accepts the selection,
        // and the counter becomes 1/9.
        blankButton(0, inDialog = true)
        waitText("1/9")
        // Index 1 outside dialogs is the publish button; success returns to the start page.
        blankButton(1)
        waitText("首页")
        // The stored content keeps the bold markers and gains an [IMG:0] marker for the single
        // image, whose URL points into uploads.
        assertTrue(st { posts.values.single().let { it.content == "说**你好**世界\n[IMG:0]" && it.images.single().contains("/uploads/") } })
    }

    @Test fun atMostNineImages() {
        open(11)
        tap("0/9")
        // Eleven picked images are cut down to nine, both in the dialog text and in the counter.
        waitText("已选择 9 张图片 (最多9张)")
        blankButton(0, inDialog = true)
        waitText("9/9")
    }
}

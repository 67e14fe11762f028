/*
 * Builds the lazy list rows for the post editor from a shared list of editor items. Each text item
 * becomes a rich text field with change and selection handlers built over editorItems, plus a
 * focus listener given currentFocusIndex. Each image item becomes a fixed-height preview with a
 * close button bound to RemoveEditorItemAction. All text rows share one FocusRequester. Handlers
 * are created with remember, so they persist across recompositions until their keys change.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds only state handles; the list content is read fresh on every invoke.
 */
class LazyColumnItemsLambda(
    private val editorItems: MutableState<List<EditorItem>>,
    private val focusRequester: FocusRequester,
    private val currentFocusIndex: MutableIntState
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {

    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        // One snapshot of the list supplies both the row count and every index lookup, so each
        // index always falls within its size.
        val items = editorItems.value
        // With key null, rows are identified by position, so remember(index) values follow the
        // slot rather than the item when rows are inserted or removed.
        scope.items(
            count = items.size,
            key = null
        ) { index ->
            val item = items[index]
            // Item types other than text and image render nothing but still count toward the row
            // count.
            when (item) {
                is EditorItem.TextItem -> {
                    val textItem = item as EditorItem.TextItem
                    // The focus listener is remembered on index alone. The change and selection
                    // handlers are remembered on index and item, so a different TextItem at the
                    // same position gets fresh handlers capturing that item.
                    val richText = textItem.richText

                    // 这里我们创建一个Modifier，用于处理焦点请求
                    val textFieldModifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onFocusChanged(remember(index) { FocusIndexListener(index, currentFocusIndex, editorItems) })

                    // 使用支持富文本的TextField
                    RichTextField(
                        content = richText,
                        onContentChange = remember(index, item) { RichTextChangeHandler(index, textItem, editorItems) },
                        modifier = textFieldModifier,
                        textStyle = TextStyle(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 16.sp
                        ),
                        onSelectionChange = remember(index, item) { TextSelectionChangeHandler(index, textItem, editorItems) }
                    )
                }
                is EditorItem.ImageItem -> {
                    // The close button sits at the top-end corner and hands this row's index to
                    // RemoveEditorItemAction.
                    val imageItem = item as EditorItem.ImageItem

                    // 显示图片
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                androidx.compose.ui.graphics.Color.Gray.copy(alpha = 0.1f),
                                RoundedCornerShape(8.dp)
                            )
                    ) {
                        // The bitmap is converted with asImageBitmap on each composition and
                        // fitted without cropping into a full-width, 200dp-high area.
                        androidx.compose.foundation.Image(
                            bitmap = imageItem.bitmap.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp),
                            contentScale = ContentScale.Fit
                        )

                        // 删除图片按钮
                        IconButton(
                            onClick = remember(index) { RemoveEditorItemAction(index, editorItems) },
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(32.dp)
                                .clip(CircleShape)
                                .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.5f))
                        ) {
                            // A text glyph drawn in white over the half-transparent black circle
                            // serves as the close icon.
                            Text("×", color = androidx.compose.ui.graphics.Color.White, fontSize = 16.sp)
                        }
                    }
                }
                else -> {}
            }
        }
    }
}

/*
 * Provides an emoji panel: a fixed emoji list split into rows of eight, a scrolling grid that
 * reports each tapped emoji, and a picker that adds a title bar with a close button. EmojiPicker
 * wraps EmojiGrid, and the grid can also be embedded on its own, as the post detail composer does.
 * The selection callback is the only output; neither composable keeps state.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 表情面板的表情，每行 8 个 */
internal val emojiRows: List<List<String>> = listOf(
    "😀", "😁", "😂", "🤣", "😊", "😍", "😘", "😜",
    "😎", "🤔", "😴", "😭", "😡", "😱", "😅", "😇",
    "🙂", "🙃", "😉", "😌", "😋", "🤗", "🤭", "😏",
    "👍", "👎", "👏", "🙏", "💪", "👌", "✌️", "🤝",
    "❤️", "💔", "💕", "🌹", "🎉", "🎁", "🔥", "⭐"
).chunked(8)

/**
 * 表情网格：点按一个表情即回调 onEmojiSelected
 */
@Composable
fun EmojiGrid(onEmojiSelected: (String) -> Unit) {
    // The fixed 200dp height gives the lazy list bounded constraints, so it scrolls inside its
    // parent.
    LazyColumn(modifier = Modifier.fillMaxWidth().height(200.dp)) {
        // Each item is one row. Its key joins that row's emoji into a single string, so rows must
        // have distinct contents for the keys to stay unique.
        items(
            count = emojiRows.size,
            key = EmojiItemsKeyLambda({ (it as List<*>).joinToString("") }, emojiRows),
            contentType = EmojiItemsContentTypeLambda(EmojiItemsNullContentType, emojiRows)
        ) { index -> EmojiItemRow(emojiRows, onEmojiSelected)(this, index) }
    }
}

/**
 * 发帖页的表情选择器：标题栏带关闭按钮，下方为表情网格
 */
@Composable
fun EmojiPicker(onEmojiSelected: (String) -> Unit, onClose: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("表情", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            // Closing is left entirely to onClose; picking an emoji does not close the picker
            // here.
            IconButton(onClick = onClose) { Icon(Icons.Filled.Close, "关闭表情") }
        }
        EmojiGrid(onEmojiSelected)
    }
}

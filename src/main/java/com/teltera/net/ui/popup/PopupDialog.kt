/*
 * Shows a PopupInfo either as a full-screen black layer or as a standard alert dialog, chosen by
 * its display mode. PopupDialog only routes to one of two private composables, and both receive
 * the same onDismiss and onAction callbacks. In both forms, a click that "confirms" calls onAction
 * when linkUrl is non-blank and onDismiss otherwise. The full-screen form also keeps a per-popup
 * countdown that calls onDismiss when it reaches zero.
 */
package com.teltera.net.ui.popup

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.teltera.net.data.model.PopupInfo
import kotlinx.coroutines.delay

/**
 * 统一弹窗组件。
 * - display_mode = fullscreen → [FullscreenPopupDialog]：全屏展示 + display_duration 倒计时 + 关闭按钮
 * - 其余 → [NormalPopupDialog]：普通弹窗（确认 + 稍后）
 * link_url 非空时，确认按钮 / 全屏点击交给 onAction 处理跳转，否则关闭。
 */
@Composable
fun PopupDialog(
    popup: PopupInfo,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    // The check is an exact, case-sensitive string match, so any other value, including null, goes
    // to the normal dialog.
    if (popup.displayMode == "fullscreen") {
        FullscreenPopupDialog(popup, onDismiss, onAction)
    } else {
        NormalPopupDialog(popup, onDismiss, onAction)
    }
}

@Composable
private fun NormalPopupDialog(
    popup: PopupInfo,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    // 按钮文案：match_invite 固定；announcement 以外有 link_url 才显示“查看详情”
    val confirmText = when {
        // match_invite is tested first, so its label wins even when linkUrl is blank; in that case
        // confirmClick below is onDismiss, so the button only closes the dialog.
        popup.popupType == "match_invite" -> "参与创建"
        // An announcement that has a link still shows the default label, yet its confirm button
        // calls onAction because confirmClick depends only on linkUrl.
        popup.popupType != "announcement" && !popup.linkUrl.isNullOrBlank() -> "查看详情"
        else -> "我知道了"
    }
    // 有 link_url 才走跳转，否则仅关闭
    val confirmClick = if (!popup.linkUrl.isNullOrBlank()) onAction else onDismiss
    // Tapping outside the dialog or pressing back goes through onDismissRequest, so it has the
    // same effect as the "稍后" button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(popup.title, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The spacer sits inside this branch, so a text-only popup gets no gap above its
                // content.
                if (!popup.imageUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = popup.imageUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 200.dp),
                    )
                    Spacer(Modifier.height(12.dp))
                }
                if (!popup.content.isNullOrBlank()) {
                    // The `!!` is backed by the isNullOrBlank check just above.
                    Text(popup.content!!, textAlign = TextAlign.Start, style = MaterialTheme.typography.bodyMedium)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = confirmClick) {
                Text(confirmText, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("稍后") }
        },
        shape = RoundedCornerShape(16.dp),
    )
}

/** fullscreen 全屏展示：图片 + 文案 + display_duration 倒计时 + 关闭按钮 */
@Composable
private fun FullscreenPopupDialog(
    popup: PopupInfo,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    // 倒计时：display_duration>0 时倒数，归 0 自动关闭
    val timed = popup.displayDuration > 0
    // Keying remember on popup.id resets the counter when a different popup is shown. Negative
    // durations are clamped to 0; for example, a duration of 5 displays 5, 4, 3, 2, 1, 0.
    var remaining by remember(popup.id) { mutableIntStateOf(popup.displayDuration.coerceAtLeast(0)) }
    // The effect restarts for each new popup.id and is cancelled when it leaves composition, so an
    // early manual close stops the loop before its final onDismiss runs.
    LaunchedEffect(popup.id) {
        // With no positive duration, nothing is scheduled and only user actions close the popup.
        if (!timed) return@LaunchedEffect
        while (remaining > 0) {
            delay(1000)
            remaining -= 1
        }
        // This runs once, about displayDuration seconds after the popup appears, for example
        // roughly 5 s for a duration of 5.
        onDismiss()
    }
    // Turning off usePlatformDefaultWidth lets the content fill the whole window instead of the
    // platform's narrower dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true, usePlatformDefaultWidth = false),
    ) {
        // The clickable covers the entire layer; the close IconButton handles its own clicks, so
        // tapping it only dismisses.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                // 整层点击：有 link_url 走跳转，否则关闭
                .clickable { if (!popup.linkUrl.isNullOrBlank()) onAction() else onDismiss() },
        ) {
            // Without an image, the layer stays plain black and shows only the text overlay and
            // the top-right controls.
            if (!popup.imageUrl.isNullOrBlank()) {
                AsyncImage(
                    model = popup.imageUrl,
                    contentDescription = popup.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // 底部文案叠层
            if (!popup.title.isNullOrBlank() || !popup.content.isNullOrBlank()) {
                // The translucent strip is drawn only when there is a title or content to show, so
                // an image-only popup has no bar.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.45f))
                        .padding(horizontal = 20.dp, vertical = 18.dp),
                ) {
                    if (!popup.title.isNullOrBlank()) {
                        Text(popup.title, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    }
                    if (!popup.content.isNullOrBlank()) {
                        // The spacer is emitted only together with content, so a title-only strip
                        // has no trailing gap.
                        Spacer(Modifier.height(6.dp))
                        Text(popup.content!!, color = Color.White.copy(alpha = 0.9f), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // 右上角：timed 显示倒计时（归 0 自动关闭）+ 关闭按钮（始终）
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The chip reads the same remaining state the effect decrements, so it recomposes
                // each second.
                if (timed) {
                    Text(
                        text = "$remaining",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                            .padding(horizontal = 12.dp, vertical = 5.dp),
                    )
                }
                // The close button always calls onDismiss, even when linkUrl is set.
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "关闭", tint = Color.White)
                }
            }
        }
    }
}

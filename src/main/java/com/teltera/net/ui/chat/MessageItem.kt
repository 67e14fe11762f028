/*
 * Renders one chat message as a bubble. The sender id decides the side: the current user's
 * messages sit on the right with their own avatar, and the partner's sit on the left with a
 * clickable avatar. The bubble body and its tap action both switch on messageType. A long press
 * opens a menu whose entries depend on the type and on who sent the message. The composable keeps
 * only the menu's open state and forwards play, full-screen, save, copy, recall and delete to its
 * caller, while ChatAvatar draws the round avatar on both sides.
 */
package com.teltera.net.ui.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.teltera.net.data.model.ChatMessage

/**
 * 单条聊天消息：对方在左、自己在右；点击图片全屏、点击语音播放，长按弹出操作菜单。
 * messageType: 1 文本, 2 图片 (imageBase64 holds the URL), 3 语音.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageItem(
    message: ChatMessage,
    currentUserId: Long,
    currentUserNickname: String,
    currentUserAvatar: String?,
    coupleNickname: String,
    coupleAvatar: String?,
    isPlaying: Boolean = false,
    onPlayVoice: (String, String) -> Unit = MessageItemStringPairNoop,
    onOpenFullScreen: (String) -> Unit = MessageItemTextCallbackOne,
    onSaveImage: (String) -> Unit = MessageItemTextCallbackTwo,
    onCopy: (ChatMessage) -> Unit = MessageItemMessageCallbackOne,
    onRetract: (ChatMessage) -> Unit = MessageItemMessageCallbackTwo,
    onDelete: (ChatMessage) -> Unit = MessageItemMessageCallbackThree,
    onAvatarClick: (() -> Unit)? = MessageItemEmptyAction
) {
    // One comparison drives four things below: bubble side and colour, which avatar is drawn and
    // where, whether the recall item appears, and whether the sending/failed status line can show.
    val isMine = message.fromUserId == currentUserId
    // Remembered per item: a long press sets it true, and the menu's dismiss request sets it back
    // to false.
    val showActionMenu = remember { mutableStateOf(false) }
    // Copying the property into a local val lets the null checks below narrow it to a non-null
    // String.
    val imageModel = message.imageBase64

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only the partner's avatar gets onAvatarClick; the user's own avatar further down is
        // passed null, so it is not clickable.
        if (!isMine) {
            ChatAvatar(coupleAvatar, coupleNickname, onAvatarClick)
            Spacer(Modifier.width(8.dp))
        }
        // weight with fill = false caps the bubble at the width left beside the avatar, so long
        // text wraps instead of pushing the avatar out, while short messages stay as narrow as
        // their content.
        Column(
            modifier = Modifier.weight(1f, fill = false),
            horizontalAlignment = if (isMine) Alignment.End else Alignment.Start
        ) {
            // The Box anchors the long-press DropdownMenu to the bubble rather than to the whole
            // row.
            Box {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = if (isMine) MaterialTheme.colorScheme.primaryContainer
                    else MaterialTheme.colorScheme.surfaceVariant,
                    modifier = Modifier.combinedClickable(
                        onClick = {
                            when (message.messageType) {
                                // An image tap does nothing while the URL is null.
                                2 -> imageModel?.let(onOpenFullScreen)
                                // A voice tap passes the message id and its audio URL, or an empty
                                // string when audioUrl is null; text and any other type ignore
                                // taps.
                                3 -> onPlayVoice(message.id, message.audioUrl ?: "")
                            }
                        },
                        onLongClick = { showActionMenu.value = true }
                    )
                ) {
                    // Any messageType other than 2 or 3 falls to the text branch, so unknown types
                    // still show their content.
                    when (message.messageType) {
                        2 -> AsyncImage(
                            model = imageModel,
                            contentDescription = "图片消息",
                            modifier = Modifier.size(160.dp),
                            contentScale = ContentScale.Crop
                        )
                        3 -> Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                if (isPlaying) Icons.AutoMirrored.Filled.VolumeUp else Icons.Default.PlayArrow,
                                contentDescription = if (isPlaying) "播放中" else "播放语音"
                            )
                            // A null duration shows as 0, and the value is followed by a seconds
                            // mark: audioDuration 5 renders "5″".
                            Text("${message.audioDuration ?: 0}″")
                        }
                        else -> Text(
                            message.content,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
                        )
                    }
                }
                // Entries are chosen per message, so the menu can hold from one item (delete only)
                // up to three.
                DropdownMenu(
                    expanded = showActionMenu.value,
                    onDismissRequest = { showActionMenu.value = false }
                ) {
                    // Copy is offered only for type 1, not for unknown types even though they
                    // render as text.
                    if (message.messageType == 1) {
                        DropdownMenuItem(text = { Text("复制") }, onClick = MessageItemCopyAction(onCopy, message, showActionMenu))
                    }
                    // Saving needs both the image type and a non-null URL.
                    if (message.messageType == 2 && imageModel != null) {
                        DropdownMenuItem(text = { Text("保存图片") }, onClick = MessageItemImageLongPressAction(onSaveImage, imageModel, showActionMenu))
                    }
                    // Only one's own messages can be recalled; the server decides whether it is still in time.
                    if (isMine) {
                        DropdownMenuItem(text = { Text("撤回") }, onClick = MessageItemRecallAction(onRetract, message, showActionMenu))
                    }
                    // Delete is offered on every message, whoever sent it.
                    DropdownMenuItem(text = { Text("删除") }, onClick = MessageItemDeleteAction(onDelete, message, showActionMenu))
                }
            }
            // The status line applies only to the user's own messages: status 0 shows "sending",
            // -1 shows "failed", and any other value shows nothing.
            if (isMine && message.status == 0) {
                Text("发送中", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else if (isMine && message.status == -1) {
                Text("发送失败", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
            }
        }
        // The user's own avatar is drawn last so it sits at the right edge, after the End-aligned
        // bubble.
        if (isMine) {
            Spacer(Modifier.width(8.dp))
            ChatAvatar(currentUserAvatar, currentUserNickname, null)
        }
    }
}

/** 圆形头像；无头像时显示昵称首字 */
@Composable
internal fun ChatAvatar(avatar: String?, name: String, onClick: (() -> Unit)?) {
    // The clickable modifier is added only when onClick is non-null, so a null handler leaves the
    // avatar with no click behaviour.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        // A blank avatar string also falls back to the initial; an empty name gives take(1) == "",
        // so the circle shows no text.
        if (avatar.isNullOrBlank()) {
            Text(name.take(1), color = MaterialTheme.colorScheme.onSecondaryContainer)
        } else {
            AsyncImage(
                model = avatar,
                contentDescription = "头像",
                modifier = Modifier.size(40.dp),
                contentScale = ContentScale.Crop
            )
        }
    }
}

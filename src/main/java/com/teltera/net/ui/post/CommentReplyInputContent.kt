/*
 * Renders the reply input for a comment thread. It shows an optional banner naming the reply being
 * answered, a text field capped at 500 characters with a counter, an emoji toggle, a send button
 * and an emoji grid. The caller owns all the state (replyText, replyingToReply, showEmojiPicker,
 * showAuthDialog), and this composable only reads and writes it. Sending turns the trimmed text
 * into a PostEvent.SubmitCommentReply for the view model, then clears the text, the emoji panel
 * and the reply target. A signed-out user gets the auth dialog instead. Clearing replyingToReply,
 * through the banner's close button or after a send, makes the parent comment the reply target
 * again.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.User

// 回复弹窗内容组件
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CommentReplyInputContent(
    replyText: MutableState<String>,
    replyingToReply: MutableState<Comment?>,
    parentComment: Comment,
    showEmojiPicker: MutableState<Boolean>,
    currentUser: State<User?>,
    viewModel: PostViewModel,
    postId: Long,
    commentId: Long,
    showAuthDialog: MutableState<Boolean>,
    uiState: State<com.teltera.net.ui.post.PostUiState>,
    keyboardController: SoftwareKeyboardController?
) {
    // The column stacks up to three sections; the banner and the emoji grid appear only while
    // their state asks for them.
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        // 回复目标指示器（仅回复二级评论时显示）
        if (replyingToReply.value != null) {
            // Banner row: SpaceBetween keeps the preview on the left and pushes the close button
            // to the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 显示被回复用户的昵称和评论内容预览
                val targetComment = replyingToReply.value!!
                // A null userName falls back to the generic label, the same fallback the
                // placeholder uses.
                val userName = targetComment.userName ?: "用户"
                // 限制预览长度，避免太长（最多显示30个字符）
                val commentPreview = targetComment.content.let {
                    // Example: a 45-character reply shows its first 30 characters plus "...", 33
                    // characters in all, while a reply of exactly 30 characters shows unchanged.
                    if (it.length > 30) it.take(30) + "..." else it
                }
                Text(
                    text = "回复 @${userName}: $commentPreview",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // Setting the target to null hides this banner and makes both the placeholder and
                // the send event fall back to parentComment.
                IconButton(
                    onClick = { replyingToReply.value = null },
                    modifier = Modifier.size(24.dp)
                ) {
                    Icon(
                        Icons.Default.Close,
                        "取消回复",
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
        }

        // 输入区
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 输入框和字符计数
            Column(modifier = Modifier.weight(1f)) {
                // The field shows the caller's state, so an edit only appears once onValueChange
                // writes it back.
                OutlinedTextField(
                    value = replyText.value,
                    onValueChange = { text ->
                        // 限制最大字符数为500
                        if (text.length <= 500) {
                            // An edit that would pass 500 characters is dropped whole, so pasting
                            // past the limit leaves the old text in place instead of truncating
                            // the paste.
                            replyText.value = text
                        }
                    },
                    placeholder = {
                        // 回复二级评论时，占位文字显示被回复的那条回复
                        val target = replyingToReply.value ?: parentComment
                        val commentPreview = target.content.let {
                            // The placeholder uses a shorter 20-character cut, so a 25-character
                            // reply becomes its first 20 characters plus "...".
                            if (it.length > 20) it.take(20) + "..." else it
                        }
                        Text(
                            if (replyingToReply.value != null) {
                                "回复 @${target.userName ?: "用户"}: $commentPreview"
                            } else {
                                "回复 @${parentComment.userName ?: "用户"}"
                            },
                            maxLines = 2,
                            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = false,
                    maxLines = if (showEmojiPicker.value) 2 else 4,
                    isError = replyText.value.length >= 500
                )

                // 字符计数显示
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // onValueChange never lets the length pass 500, so the counter and the field's
                    // isError both turn red exactly when the cap is reached.
                    Text(
                        text = "${replyText.value.length}/500",
                        style = MaterialTheme.typography.labelSmall,
                        color = if (replyText.value.length >= 500) {
                            MaterialTheme.colorScheme.error
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        }
                    )
                }
            }

            // 表情按钮
            IconButton(
                onClick = {
                    // 切换表情面板状态
                    showEmojiPicker.value = !showEmojiPicker.value
                    // 当显示表情面板时，隐藏键盘
                    if (showEmojiPicker.value) {
                        // The keyboard is hidden only when the panel opens; closing the panel does
                        // not bring the keyboard back.
                        keyboardController?.hide()
                    }
                },
                content = {
                    Icon(
                        imageVector = if (showEmojiPicker.value) {
                            // While the panel is open the same button shows a close icon, so the
                            // next tap shuts the panel.
                            androidx.compose.material.icons.Icons.Default.Close
                        } else {
                            androidx.compose.material.icons.Icons.Default.EmojiEmotions
                        },
                        contentDescription = "表情"
                    )
                }
            )

            // 发送按钮
            Button(
                onClick = {
                    replyText.value.trim().takeIf { it.isNotBlank() }?.let { content ->
                        val isAuthenticated = currentUser.value != null
                        // Only the sign-in check decides the outcome here. A signed-in user
                        // submits, and replyToCommentId stays null when no second-level reply is
                        // targeted.
                        if (isAuthenticated && content.isNotBlank()) {
                            // 如果回复二级评论，使用二级评论的userId；否则使用一级评论的userId
                            viewModel.onEvent(
                                PostEvent.SubmitCommentReply(
                                    postId = postId,
                                    parentCommentId = commentId,
                                    content = content,
                                    repliedUserId = replyingToReply.value?.userId ?: parentComment.userId,
                                    replyToCommentId = replyingToReply.value?.id
                                )
                            )
                            // The reset runs right after onEvent returns, without waiting for any
                            // result from the view model, and it also returns the target to the
                            // parent comment.
                            replyText.value = ""
                            showEmojiPicker.value = false
                            replyingToReply.value = null
                        } else if (!isAuthenticated) {
                            // A signed-out tap submits nothing and keeps the typed text in the
                            // field.
                            showAuthDialog.value = true
                        }
                    }
                },
                enabled = replyText.value.isNotBlank() &&
                        uiState.value !is com.teltera.net.ui.post.PostUiState.Loading &&
                        parentComment != null,
                content = {
                    Icon(Icons.AutoMirrored.Filled.Send, "发送")
                }
            )
        }

        // 表情面板
        if (showEmojiPicker.value) {
            // The spacer separates the emoji grid from the input row.
            Spacer(Modifier.height(8.dp))
            // The callback is remembered once, but it reads replyText.value each time it is
            // called, so it always sees the latest text. String length counts UTF-16 units: with
            // 499 characters typed, an emoji made of a surrogate pair (length 2) is rejected.
            EmojiGrid(
                remember {
                    { emoji ->
                        // 表情同样受 500 字上限约束
                        if ((replyText.value + emoji).length <= 500) {
                            // The emoji is always appended at the end of the text, not at the
                            // cursor, because the field holds a plain String with no selection.
                            replyText.value = replyText.value + emoji
                        }
                    }
                }
            )
        }
    }
}

/*
 * Builds a function that fills a LazyColumn from the chat state: when the message list is empty it
 * adds a single placeholder item, otherwise it adds one item per message. Each item reads the
 * current user's and partner's state, builds handlers for voice playback, full-screen images,
 * saving, copying, recall and deletion, and hands them all to MessageItem.
 */
package com.teltera.net.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.media3.exoplayer.ExoPlayer
import com.teltera.net.data.model.ChatMessage
import com.teltera.net.data.model.ChatUser
import java.io.File

/**
 * 聊天消息列表的 LazyColumn 内容：无消息时显示占位，否则逐条渲染 MessageItem。
 */
internal fun ChatMessagesBuilder(
    messages: State<List<ChatMessage>>,
    userId: Long,
    onNavigateToUserProfile: (Long) -> Unit,
    currentUserId: State<Long>,
    currentUserNickname: State<String>,
    currentUserAvatar: State<String?>,
    partnerInfo: State<ChatUser?>,
    playingMessageId: MutableState<String?>,
    exoPlayer: ExoPlayer,
    context: Context,
    voiceCacheDir: File,
    fullScreenImageModel: MutableState<String?>,
    storagePermissionGate: ((() -> Unit) -> Unit),
    isSavingImage: MutableState<Boolean>,
    clipboardManager: ClipboardManager,
    viewModel: ChatViewModel
): (LazyListScope) -> Unit = object : (LazyListScope) -> Unit {
    // Messages list LazyColumn content
    override fun invoke(lazyColumn: LazyListScope) {
        if (messages.value.isEmpty()) {
            lazyColumn.item {
                chatDetailEmptyPlaceholder()
            }
        } else {
            // The list is read once here, so the item count and every msgList[idx] lookup use the
            // same list. For example, with 3 messages, idx runs from 0 to 2.
            val msgList = messages.value
            // With a null key, Compose identifies items by their position, so any remembered state
            // stays with the index and not with the message.
            lazyColumn.items(
                count = msgList.size,
                key = null,
                contentType = { null },
            ) {
                idx ->
                val msg = msgList[idx]
                val me = currentUserId.value
                val myNick = currentUserNickname.value
                val myAvatar = currentUserAvatar.value
                // If partnerInfo holds null, the item shows the fallback nickname "对方" and gets a
                // null avatar.
                val cpNick = partnerInfo.value?.nickname ?: "对方"
                val cpAvatar = partnerInfo.value?.avatar
                // Only the message whose id equals playingMessageId is marked as playing, so
                // starting another message's voice moves the flag to that item.
                val isPlaying = playingMessageId.value == msg.id
                val onPlayVoice = PlayVoiceMessageHandler(exoPlayer, context, playingMessageId, voiceCacheDir)
                // Only this handler is remembered, so each item keeps the same instance across
                // recompositions. The other handlers are rebuilt on every recomposition of the
                // item.
                val onOpenFullScreen = remember { ImageClickHandler(fullScreenImageModel) }
                val onSaveImage = ImageLongPressHandler(storagePermissionGate, context, isSavingImage)
                val onCopy = CopyMessageHandler(clipboardManager, context)
                // Recall goes to the server and needs only the message; delete is local and needs
                // the partner id.
                val onRetract = RecallMessageHandler(viewModel)
                val onDelete = DeleteMessageHandler(viewModel, userId, context)
                // avatarClick - null when userId <= 0
                val avatarClick = if (userId > 0) {
                    // Keyed on both the callback and userId, so a new action is made whenever
                    // either of them changes.
                    remember(onNavigateToUserProfile, userId) {
                        NavigateToUserProfileAction(onNavigateToUserProfile, userId)
                    }
                } else null
                MessageItem(
                    message = msg,
                    currentUserId = me,
                    currentUserNickname = myNick,
                    currentUserAvatar = myAvatar,
                    coupleNickname = cpNick,
                    coupleAvatar = cpAvatar,
                    isPlaying = isPlaying,
                    onPlayVoice = onPlayVoice,
                    onOpenFullScreen = onOpenFullScreen,
                    onSaveImage = onSaveImage,
                    onCopy = onCopy,
                    onRetract = onRetract,
                    onDelete = onDelete,
                    onAvatarClick = avatarClick
                )
            }
        }
    }
}

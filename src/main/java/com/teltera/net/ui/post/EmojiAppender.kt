package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class EmojiAppender(private val commentText: MutableState<String>) : (String) -> Unit {
    override fun invoke(emoji: String) {
        // Appends at the end of the current text, within the same 500-character cap as typing.
        if ((postDetailCommentText(commentText) + emoji).length <= 500) {
            postDetailSetCommentText(commentText, postDetailCommentText(commentText) + emoji)
        }
    }
}

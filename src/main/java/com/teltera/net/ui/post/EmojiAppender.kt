package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class EmojiAppender(private val commentText: MutableState<String>) : (String) -> Unit {
    override fun invoke(emoji: String) {
        // Always appends at the end of the current text.
        postDetailScreenLambda9(commentText, postDetailScreenLambda8(commentText) + emoji)
    }
}

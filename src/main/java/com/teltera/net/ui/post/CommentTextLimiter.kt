/*
 * Accepts a typed edit only while the text stays at most 500 characters; any longer edit is
 * discarded entirely.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class CommentTextLimiter(private val commentText: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        if (text.length <= 500) {
            postDetailSetCommentText(commentText, text)
        }
    }
}

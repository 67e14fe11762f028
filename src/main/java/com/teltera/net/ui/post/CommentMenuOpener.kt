/*
 * Opens the comment action menu by first storing which comment was chosen and then raising the
 * menu flag, both in caller-owned state.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.Comment

internal class CommentMenuOpener(
    private val selectedComment: MutableState<Comment?>,
    private val showCommentMenu: MutableState<Boolean>,
) : (Comment) -> Unit {
    override fun invoke(comment: Comment) {
        postDetailSetSelectedComment(selectedComment, comment)
        postDetailSetShowCommentMenu(showCommentMenu, true)
    }
}

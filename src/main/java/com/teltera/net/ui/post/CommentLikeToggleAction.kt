/*
 * Toggles a comment's like through the view model, choosing unlike or like from the liked flag
 * captured at construction.
 */
package com.teltera.net.ui.post

import com.teltera.net.data.model.Comment

internal class CommentLikeToggleAction(private val comment: Comment, private val viewModel: PostViewModel) : (Comment) -> Unit {
    override fun invoke(clicked: Comment) {
        if (comment.isLiked) {
            viewModel.unlikeComment(comment.id)
        } else {
            viewModel.likeComment(comment.id)
        }
    }
}

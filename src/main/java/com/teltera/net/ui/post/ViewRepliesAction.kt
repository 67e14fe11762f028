/*
 * Opens a comment's replies by first recording the selected comment in the view model and then
 * running the caller's callback.
 */
package com.teltera.net.ui.post

import com.teltera.net.data.model.Comment

internal class ViewRepliesAction(
    private val viewModel: PostViewModel,
    private val onViewReplies: (Comment) -> Unit
) : (Comment) -> Unit {
    override fun invoke(comment: Comment) {
        viewModel.selectComment(comment)
        onViewReplies(comment)
    }
}

/*
 * Binds one post to a click callback and passes the post's id when invoked.
 */
package com.teltera.net.ui.home

import com.teltera.net.data.model.Post

internal class PostClick(
    private val onPostClick: (Long) -> Unit,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        onPostClick(post.id)
    }
}

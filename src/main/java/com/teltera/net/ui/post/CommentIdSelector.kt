/*
 * Gives the lazy comment list the id of the comment at an index, used as its item key.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.State
import com.teltera.net.data.model.Comment

internal class CommentIdSelector(private val comments: State<List<Comment>>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return postDetailComments(comments)[index].id
    }
}

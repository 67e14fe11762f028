/*
 * Maps a list index to the content type of the user at that index.
 */
package com.teltera.net.ui.match

import com.teltera.net.data.model.User

internal class GroupMemberContentTypeLambda(
    private val contentType: (User) -> Any?,
    private val items: List<User>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

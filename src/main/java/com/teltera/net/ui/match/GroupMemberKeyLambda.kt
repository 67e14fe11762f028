/*
 * Maps a list index to the string key of the user at that index.
 */
package com.teltera.net.ui.match

import com.teltera.net.data.model.User

internal class GroupMemberKeyLambda(
    private val key: (User) -> String,
    private val items: List<User>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

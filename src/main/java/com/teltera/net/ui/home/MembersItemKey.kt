/*
 * Maps a list index to the key computed for the user at that index.
 */
package com.teltera.net.ui.home

import com.teltera.net.data.model.User

internal class MembersItemKey(
    private val key: (User) -> Any,
    private val items: List<User>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

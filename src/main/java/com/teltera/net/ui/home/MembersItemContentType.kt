/*
 * Turns a per-user content type function into a lookup by index over the given list.
 */
package com.teltera.net.ui.home

import com.teltera.net.data.model.User

internal class MembersItemContentType(
    private val contentType: (User) -> Any?,
    private val items: List<User>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

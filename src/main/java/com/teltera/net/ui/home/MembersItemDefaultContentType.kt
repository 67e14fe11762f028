package com.teltera.net.ui.home

import com.teltera.net.data.model.User

// Default content type for member items: none.
internal object MembersItemDefaultContentType : (User) -> Any? {
    /**
     * Returns null for every user, so all member items share one content type.
     */
    override fun invoke(item: User): Any? = null
}

/*
 * Callback singleton that takes a User, ignores it and does nothing.
 */
package com.teltera.net.ui.match

import com.teltera.net.data.model.User

object MyMatchScreenUserNoOp1 : (User) -> Unit {
    override fun invoke(it: User) = Unit
}

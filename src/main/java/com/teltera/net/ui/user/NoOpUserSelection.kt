/*
 * Same do-nothing (User) -> Unit as NoOpUserAction, but a distinct singleton, so the two objects
 * are not identical.
 */
package com.teltera.net.ui.user

import com.teltera.net.data.model.User

object NoOpUserSelection : (User) -> Unit {
    override fun invoke(it: User) = Unit
}

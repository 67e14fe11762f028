/*
 * Stateless singleton (User) -> Unit that ignores its argument and returns Unit without side
 * effects.
 */
package com.teltera.net.ui.user

import com.teltera.net.data.model.User

object NoOpUserAction : (User) -> Unit {
    override fun invoke(it: User) = Unit
}

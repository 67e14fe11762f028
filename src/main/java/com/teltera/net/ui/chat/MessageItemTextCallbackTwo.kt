/*
 * Singleton single-string callback whose body is empty, so the argument is ignored.
 */
package com.teltera.net.ui.chat

internal object MessageItemTextCallbackTwo : (String) -> Unit {
    override fun invoke(it: String) = Unit
}

/*
 * Singleton callback that takes one string, ignores it and does nothing.
 */
package com.teltera.net.ui.chat

internal object MessageItemTextCallbackOne : (String) -> Unit {
    override fun invoke(it: String) = Unit
}

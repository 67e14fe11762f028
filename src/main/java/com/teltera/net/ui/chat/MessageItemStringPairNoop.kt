/*
 * Singleton callback taking two strings that ignores both and does nothing.
 */
package com.teltera.net.ui.chat

internal object MessageItemStringPairNoop : (String, String) -> Unit {
    override fun invoke(first: String, second: String) = Unit
}

/*
 * Singleton string callback that ignores its argument and does nothing.
 */
package com.teltera.net.ui.user

internal object EmptyStringAction : (String) -> Unit {
    override fun invoke(it: String) { /* 空操作 */ }
}

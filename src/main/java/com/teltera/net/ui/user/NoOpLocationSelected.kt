/*
 * A callback that accepts a location string, ignores it and changes nothing.
 */
package com.teltera.net.ui.user

internal object NoOpLocationSelected : (String) -> Unit {
    override fun invoke(it: String) {
    }
}

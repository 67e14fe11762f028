/*
 * Returns a text-input handler that ignores the typed text.
 */
package com.teltera.net.ui.user

fun BirthYearSelectorOnInput(): (String) -> Unit {
    return {}
}

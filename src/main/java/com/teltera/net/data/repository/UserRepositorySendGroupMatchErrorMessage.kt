/*
 * Converts any value to its string form, and null to an empty string.
 */
package com.teltera.net.data.repository

private object UserRepositorySendGroupMatchErrorMessage : (Any?) -> CharSequence {
    override fun invoke(value: Any?): CharSequence = value?.toString() ?: ""
}

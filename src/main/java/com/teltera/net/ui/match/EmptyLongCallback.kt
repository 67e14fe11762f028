/*
 * A shared no-op handler that accepts a Long and ignores it.
 */
package com.teltera.net.ui.match

internal val EmptyLongCallback: (Long) -> Unit = {}

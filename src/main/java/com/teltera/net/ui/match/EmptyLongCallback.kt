package com.teltera.net.ui.match

/**
 * No-op callback that takes a Long and ignores it.
 */
private val EmptyLongCallback: (Long) -> Unit = {}

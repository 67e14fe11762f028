package com.teltera.net.ui.chat

/** Stable lambda instance for a no-op Long callback. */
private object NoOpLongHandler : (Long) -> Unit { override fun invoke(value: Long) {} }

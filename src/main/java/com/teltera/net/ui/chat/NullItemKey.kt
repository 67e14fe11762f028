package com.teltera.net.ui.chat

/** Default content type for list items: always null. */
private object NullContentType : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }

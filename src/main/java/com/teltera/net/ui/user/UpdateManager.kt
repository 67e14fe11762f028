package com.teltera.net.ui.user

/**
 * A val, so this no-op always discards the string passed in.
 */
internal val installFromCacheCallback: (String) -> Unit = {}

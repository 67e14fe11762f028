package com.teltera.net.ui.home

import com.teltera.net.data.model.User

/**
 * Default no-op handler for user callbacks
 */
private fun UserIgnoringHandler(): (User) -> Unit = {}

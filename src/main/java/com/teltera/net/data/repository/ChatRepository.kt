package com.teltera.net.data.repository

/**
 * File-private, so other files in this package cannot refer to it.
 */
private const val TAG = "ChatRepository"

package com.teltera.net.ui.home

/**
 * Default no-op action
 */
private fun NoOpAction(): () -> Unit = {}

/*
 * A shared no-op action for places that require a () -> Unit.
 */
package com.teltera.net.ui.auth

internal val RealNameAuthEmptyAction: () -> Unit = {}

/*
 * Another no-op () -> Unit, identical in behaviour to RealNameAuthEmptyAction.
 */
package com.teltera.net.ui.auth

internal val RealNameAuthEmptyCallback: () -> Unit = {}

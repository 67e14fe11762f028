/*
 * Placeholder callback whose invoke does nothing and returns Unit.
 */
package com.teltera.net

/** 空操作回调 */
private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}

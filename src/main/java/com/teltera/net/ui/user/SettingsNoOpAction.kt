/*
 * Provides a single shared callback that does nothing, for any () -> Unit parameter.
 */
package com.teltera.net.ui.user

/**
 * 空回调，不执行任何操作
 */
internal object SettingsNoOpAction : () -> Unit {
    override fun invoke() {
    }
}

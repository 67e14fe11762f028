package com.teltera.net.ui.auth

import kotlin.jvm.internal.Lambda

// Callback that does nothing.
internal object UserAgreementDialogNoOpDismiss : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Declared arity 0 matches this invoke, which takes no arguments.
     */
    override fun invoke() {
    }
}

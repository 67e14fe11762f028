package com.teltera.net.ui.auth

import kotlin.jvm.internal.Lambda

// Callback that does nothing.
internal object PrivacyPolicyDialogNoOpDismiss : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Arity 0 passed to Lambda matches this no-argument invoke.
     */
    override fun invoke() {
    }
}

/*
 * Singleton (String) -> Unit callback whose invoke ignores its argument.
 */
package com.teltera.net.ui.auth

internal object CertifyIdCallback : (String) -> Unit {
    override fun invoke(it: String) {

    }
}

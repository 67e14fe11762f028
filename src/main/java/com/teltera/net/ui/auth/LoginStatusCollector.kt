/*
 * Collects a nullable token-like string. A non-empty value marks the user logged in and calls
 * getCurrentUser. A null or empty value marks the user logged out.
 */
package com.teltera.net.ui.auth

import kotlinx.coroutines.flow.FlowCollector

internal class LoginStatusCollector(private val viewModel: AuthViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        viewModel._isLoggedIn.value = !value.isNullOrEmpty()
        if (!value.isNullOrEmpty()) {
            viewModel.getCurrentUser()
        }
    }
}

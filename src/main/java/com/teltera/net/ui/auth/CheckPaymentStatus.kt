/*
 * Fetches the real-name payment status. A failed or null result stores
 * RealNamePaymentStatus(false).
 */
package com.teltera.net.ui.auth

import com.teltera.net.data.model.RealNamePaymentStatus

suspend fun AuthViewModel.checkPaymentStatus() {
    val result = authRepository.checkRealNamePaymentStatus()
    _paymentStatus.value = result.getOrNull() ?: RealNamePaymentStatus(false)
}

/*
 * Loads the real-name verify price config into _verifyPrice as a Double, using 0.0 on any
 * exception.
 */
package com.teltera.net.ui.auth

internal suspend fun AuthViewModel.loadVerifyPrice() {
    try {
        val price = userRepository.getConfigValue("real_name_verify_price")
        // Numbers convert directly and other values parse from text, so "12.5" gives 12.5, while
        // null or "abc" give 0.0.
        _verifyPrice.value = when (price) {
            is Number -> price.toDouble()
            else -> price?.toString()?.toDoubleOrNull() ?: 0.0
        }
    } catch (e: Exception) {
        android.util.Log.e("AuthViewModel", "加载认证价格失败", e)
        _verifyPrice.value = 0.0
    }
}

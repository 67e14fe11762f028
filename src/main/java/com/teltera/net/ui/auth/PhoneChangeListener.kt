/*
 * Stores each received string in the phone state, so Compose readers of it recompose.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

class PhoneChangeListener(private val phone: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(it: String) {
    phone.value = it
  }
}

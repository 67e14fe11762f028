/*
 * Copies each Boolean it receives into the shared age-confirmed state, so Compose readers of that
 * state recompose.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

class AgeConfirmChangeListener(private val ageConfirmed: MutableState<Boolean>) : Function1<Boolean, Unit> {
  override fun invoke(it: Boolean) {
    ageConfirmed.value = it
  }
}

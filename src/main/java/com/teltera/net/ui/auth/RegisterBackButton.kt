/*
 * Composable icon button that draws a back arrow with an accessibility label meaning "back"; a tap
 * calls the supplied onBack callback directly, with no check or state change of its own.
 */
package com.teltera.net.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class RegisterBackButton(private val onBack: () -> Unit) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    IconButton(onClick = onBack) {
      Icon(Icons.Default.ArrowBack, contentDescription = "返回")
    }
  }
}

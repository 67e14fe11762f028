/*
 * Composes the given education option string as a plain Text label.
 */
package com.teltera.net.ui.user

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class EducationOptionLabel(private val option: String) {
    @Composable
    operator fun invoke() {
        Text(option)
    }
}

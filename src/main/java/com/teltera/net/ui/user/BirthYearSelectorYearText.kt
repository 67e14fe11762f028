/*
 * Shows a year as its number followed by the 年 suffix, for example 1990年.
 */
package com.teltera.net.ui.user

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun BirthYearSelectorYearText(year: Int) {
    Text("${year}年")
}

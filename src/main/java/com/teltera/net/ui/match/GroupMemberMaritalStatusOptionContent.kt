/*
 * Renders one marital status option as a Text that shows the option string.
 */
package com.teltera.net.ui.match

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public class GroupMemberMaritalStatusOptionContent(
  private val option: String,
) {
  @Composable
  public operator fun invoke() {
    Text(text = option)
  }
}

/*
 * Draws the back arrow as an IconButton whose click runs GroupMatchBackClick. When currentStep is
 * above zero, the click calls viewModel.prevStep(); from step zero, it calls onBack. The icon
 * carries "返回" as its content description.
 */
package com.teltera.net.ui.match

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

public class GroupMatchBackIconContent(
  private val viewModel: GroupMatchViewModel,
  private val onBack: () -> Unit,
  private val currentStep: State<Int>,
) {
  @Composable
  public operator fun invoke() {
    IconButton(
      onClick = GroupMatchBackClick(viewModel, onBack, currentStep),
      content = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "返回") },
    )
  }
}

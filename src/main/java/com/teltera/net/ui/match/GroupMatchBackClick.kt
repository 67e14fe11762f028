package com.teltera.net.ui.match

import androidx.compose.runtime.State

public class GroupMatchBackClick(
  private val viewModel: GroupMatchViewModel,
  private val onBack: () -> Unit,
  private val currentStep: State<Int>,
) : Function0<Unit> {
  /**
   * The step is read when the click happens, not when the handler is created, so later step
   * changes are seen.
   */
  public override operator fun invoke() {
    // Step back inside the flow, or leave the screen from the first step
    if (currentStep.value > 0) {
      viewModel.prevStep()
    } else {
      onBack()
    }
  }
}

/*
 * Back navigation: when currentStep is above 0 it calls viewModel.prevStep(); at step 0 it calls
 * onBack instead.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.State

internal class MarriageMatchBackAction(
    private val viewModel: MarriageMatchViewModel,
    private val onBack: () -> Unit,
    private val currentStep: State<Int>,
) : () -> Unit {
    override fun invoke() {
        if (currentStep.value > 0) viewModel.prevStep() else onBack()
    }
}

/*
 * Composable title that shows the current profile step as a count out of two.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class StepTitle(private val currentStep: MutableIntState) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Adding 1 to currentStepValue means a value of 0 renders as (1/2) and 1 as (2/2).
        Text("完善个人资料 (${currentStepValue(currentStep) + 1}/2)")
    }
}

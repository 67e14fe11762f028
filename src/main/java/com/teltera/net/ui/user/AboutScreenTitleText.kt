/*
 * Top-bar title that shows the open agreement's title while showAgreement is true and the fixed
 * about-screen title otherwise; both values are read from state, so it recomposes when either
 * changes.
 */
package com.teltera.net.ui.user

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AboutScreenTitleText(
    private val showAgreement: MutableState<Boolean>,
    private val agreementTitle: MutableState<String>
) {
    @Composable
    operator fun invoke() = Text(
        if (showAgreement.value) {
            agreementTitle.value
        } else {
            "关于相知网"
        }
    )

}

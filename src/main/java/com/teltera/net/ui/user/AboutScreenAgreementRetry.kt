/*
 * Retries a failed agreement load by clearing the view model's error and then reloading the
 * content chosen from the agreement title shown.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class AboutScreenAgreementRetry(
    private val agreementViewModel: AgreementDetailViewModel,
    private val agreementTitle: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        agreementViewModel.dismissError()
        // The title decides which agreement content is reloaded
        val str = if (agreementTitle.value.contains("用户协议")) {
            "agreement_user"
        } else {
            "agreement_software_license"
        }
        // Any title without the user-agreement phrase, including an empty one, reloads the
        // software license content.
        agreementViewModel.loadContent(str)
    }
}

/*
 * Maps a tap on the agreement text to a dialog: it reads the first string annotation at the tapped
 * character offset, and its tag picks which visibility flag is set to true.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

internal class AgreementClickHandler(
    private val agreementText: AnnotatedString,
    private val showUserAgreement: MutableState<Boolean>,
    private val showPrivacyPolicy: MutableState<Boolean>,
) {
    operator fun invoke(it: Int) {
        val annotation = agreementText.getStringAnnotations(it, it).firstOrNull()
        // A tap on plain text has no annotation, and an annotation with any other tag falls
        // through the when, so both leave every flag unchanged.
        annotation?.let { range ->
            when (range.tag) {
                "用户协议" -> showUserAgreement.value = true
                "隐私保护协议" -> showPrivacyPolicy.value = true
            }
        }
    }
}

/*
 * Asks the view model to send an SMS code to the phone number captured at construction, and sends
 * nothing if that number is blank.
 */
package com.teltera.net.ui.user

internal class ChangePasswordSendSmsAction(
    private val phone: String,
    private val viewModel: ChangePasswordViewModel
) : Function0<Unit> {
    override fun invoke() {
        if (phone.isNotBlank()) {
            viewModel.sendSmsCode(phone)
        }
    }
}

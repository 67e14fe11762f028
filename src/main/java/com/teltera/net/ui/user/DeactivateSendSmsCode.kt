/*
 * Returns the send-code handler. The phone is captured when the handler is built, and a blank one
 * shows a toast instead of calling the view model.
 */
package com.teltera.net.ui.user

import android.content.Context
import android.widget.Toast

internal fun DeactivateSendSmsCode(
    phone: String,
    viewModel: DeactivateViewModel,
    context: Context
): () -> Unit =
    {
        if (phone.isNotBlank()) {
            viewModel.sendSmsCode(phone)
        } else {
            Toast.makeText(context, "无法获取手机号", Toast.LENGTH_SHORT).show()
        }
    }

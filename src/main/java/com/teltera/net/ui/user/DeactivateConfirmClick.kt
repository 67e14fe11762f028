/*
 * Returns the deactivation confirm handler, which reads the SMS code at click time.
 */
package com.teltera.net.ui.user

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun DeactivateConfirmClick(
    context: Context,
    viewModel: DeactivateViewModel,
    smsCode: MutableState<String>
): () -> Unit =
    {
        if (smsCode.value.isBlank()) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show()
        } else {
            // Blank or whitespace-only codes are stopped above. The code is passed on untrimmed.
            viewModel.deactivateAccount(smsCode.value)
        }
    }

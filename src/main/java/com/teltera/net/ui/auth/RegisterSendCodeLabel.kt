/*
 * Labels the send-code control with the remaining countdown while it is above zero. At zero it
 * shows the get-code text, so the label follows each tick.
 */
package com.teltera.net.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.teltera.net.R

internal class RegisterSendCodeLabel(private val countdownState: MutableState<Int>) {
    @Composable
    operator fun invoke(p1: RowScope) {
        Text(if (readCountdown(countdownState) > 0) {
            readCountdown(countdownState).toString()
        } else {
            stringResource(R.string.get_code)
        })
    }
}

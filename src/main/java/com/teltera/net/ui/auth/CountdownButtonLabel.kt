/*
 * Labels the code-request button, showing the remaining count while the shared countdown is above
 * zero and the get_code string resource at zero or below.
 */
package com.teltera.net.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.teltera.net.R

internal class CountdownButtonLabel(
    private val countdown: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = if (countdown.value > 0) "${countdown.value}" else stringResource(R.string.get_code)
        )
    }
}

/*
 * Draws a full-width button as a lazy-list item. Clicking it sets the caller-owned
 * showRechargeDialog state to true, and that is the only write this code makes to the state; it
 * never sets it back to false. The click handler is an OpenRechargeDialog kept by remember, so
 * every recomposition reuses the same object.
 */
package com.teltera.net.ui.wallet

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class WalletRechargeButton(
    private val showRechargeDialog: MutableState<Boolean>,
) {
@Composable
    operator fun LazyItemScope.invoke() {
        // Because remember has no keys, a later WalletRechargeButton that holds a different state
        // at this call site still gets the first handler and its old state.
        val openDialog = remember {
            OpenRechargeDialog(showRechargeDialog)
        }
        val modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .height(48.dp)
        val shape = RoundedCornerShape(12.dp)
        val colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800))
        Button(
            onClick = openDialog,
            modifier = modifier,
            shape = shape,
            colors = colors,
        ) {
            Text("充值")
        }
    }

class OpenRechargeDialog(private val showRechargeDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showRechargeDialog.value = true
    }
}
}

/*
 * Shows the withdrawable cash balance beside a button that copies the whole balance into the
 * amount text. The button writes the caller's amountText state through setWithdrawAmountText, the
 * same setter the amount filter uses, so typed and filled values take one path.
 */
package com.teltera.net.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import java.math.RoundingMode

@Composable
internal fun WithdrawBalanceRow(
    cashBalance: Double,
    amountText: MutableState<String>
) {
    // SpaceBetween pushes the balance label to the start of the row and the button to its end.
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label rounds with %.2f under the default locale, so a balance of 3.456 shows as 3.46
        // while the button fills 3.45.
        Text(
            text = "可提现余额：¥${String.format("%.2f", cashBalance)}",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onTertiaryContainer
        )
        // Fills the field with the balance cut (not rounded) to two decimals, e.g. 12.5 becomes
        // "12.50" and 3.456 becomes "3.45", so it never exceeds the balance; the text always uses
        // the '.' that the amount filter's two-place limit expects.
        TextButton(
            onClick = { setWithdrawAmountText(
                amountText = amountText,
                value = BigDecimal.valueOf(cashBalance).setScale(2, RoundingMode.DOWN).toPlainString()
            ) },
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
        ) {
            WithdrawAllLabel()
        }
    }
}

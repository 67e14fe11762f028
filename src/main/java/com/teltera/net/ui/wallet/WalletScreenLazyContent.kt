/*
 * Builds the wallet screen's lazy list body as a function object. Invoking it with a LazyListScope
 * adds four items in a fixed order: the asset header, the action row, the recharge dialog item and
 * a card holding the log views. The class keeps State handles rather than plain values. Each item
 * therefore reads .value inside its own lambda and recomposes when that state changes.
 */
package com.teltera.net.ui.wallet

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.teltera.net.data.model.ConsumeLog
import com.teltera.net.data.model.FinanceAsset
import com.teltera.net.data.model.RechargeLog

internal class WalletScreenLazyContent(
    private val asset: State<FinanceAsset>,
    private val showRechargeDialog: MutableState<Boolean>,
    private val selectedTab: State<Int>,
    private val viewModel: WalletViewModel,
    private val rechargeLogs: State<List<RechargeLog>>,
    private val isLoadingMore: State<Boolean>,
    private val consumeLogs: State<List<ConsumeLog>>,
) : (LazyListScope) -> Unit {
    override fun invoke(
        scope: LazyListScope
    ) {
        // 资产看板部分
        scope.item {
            WalletAssetHeader(asset.value)
        }

        // 操作按钮部分
        scope.item {
            WalletAssetActions(asset.value)
        }

        // Passes the MutableState itself rather than its value, which lets the callee write the
        // visibility flag as well as read it.
        scope.item {
            WalletRechargeDialogItem(
                showRechargeDialog = showRechargeDialog
            )
        }

        // 流水视图卡片
        scope.item {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 16.dp,
                        vertical = 8.dp
                    ),
                shape = RoundedCornerShape(12.dp)
            ) {
                // The tab, both log lists and the loading flag go down as State objects, so their
                // reads happen inside the card content rather than here.
                WalletCardContent(
                    selectedTab = selectedTab,
                    viewModel = viewModel,
                    rechargeLogs = rechargeLogs,
                    isLoadingMore = isLoadingMore,
                    consumeLogs = consumeLogs
                )
            }
        }
    }
}

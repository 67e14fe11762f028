/*
 * Checks the wallet route through ScreenTest. open seeds the signed-in user's cash and coin
 * balances, shows the "wallet" route and waits for the balance heading. Tests then tap through
 * recharge, withdraw and record pages. They check the shown amounts and toasts, and the orders,
 * withdrawals and consume logs in the stub's state, read with st.
 */
package com.teltera.net.ui.wallet

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.teltera.net.ui.post.ScreenTest
import com.teltera.net.util.WeChatPayHelper
import com.teltera.stub.server.ConsumeRec
import com.teltera.stub.server.OrderRec
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class, qualifiers = "w411dp-h891dp")
class WalletScreenTest : ScreenTest() {
    private fun open(cash: Double) {
        // 30 recharge coins plus 5 free coins makes the total of 35 that balancesShown expects,
        // with the split shown beside it.
        me.cash = cash; me.rechargeCoins = 30; me.freeCoins = 5
        showRoute("wallet")
        waitText("金币余额")
    }

    @Test fun balancesShown() {
        open(12.5)
        waitText("¥12.50")
        waitText("35")
        waitText("充值金币 30 · 赠送金币 5")
    }

    @Test fun rechargeWithoutWeChatCreatesNoOrder() {
        open(0.0)
        tap("充值")
        waitText("金币用于速配等服务", substring = true)
        tap("同意协议并充值")
        // No WeChat client is installed under Robolectric, so the recharge stops with a toast and
        // the stub must hold no order. Calling onPayCancelled directly then checks the cancel
        // toast.
        until { toast() == "请先安装微信客户端后再充值" }
        assertTrue(st { orders.isEmpty() })
        WeChatPayHelper.onPayCancelled()
        until { toast() == "已取消支付" }
    }

    @Test fun withdrawShowsFeeAndSubmits() {
        open(100.0)
        tap("提现")
        compose.onNode(hasSetTextAction()).performTextInput("50")
        // For 50.00 the fee is 0.50 and the amount received is 49.50. After submitting, a
        // withdrawal of 50.0 is stored, and the balance shows 100 − 50 = ¥50.00.
        waitText("手续费：¥0.50，实际到账：¥49.50")
        tap("确认提现")
        until { st { withdrawals.any { it["amount"] == 50.0 } } }
        waitText("¥50.00")
    }

    @Test fun fillAllNeverExceedsBalance() {
        // "全部提现" fills 3.45 from a balance of 3.456. That is a cut to two decimals, since rounding
        // would give 3.46 and exceed the balance.
        open(3.456)
        tap("提现")
        tap("全部提现")
        waitText("3.45")
    }

    @Test fun rechargeAndConsumeRecords() {
        st {
            // A ¥30.00 recharge order for 300 coins is shown as a WeChat payment in progress. The
            // "question" consume log of 10 coins is shown as an answer charge of "-10 金币".
            orders["T1"] = OrderRec("T1", me.id, 30.0, 300, "recharge", "速配交友金币充值")
            consumeLogs += ConsumeRec(nextId(), me.id, "question", null, "速配答题", 10, 10, 0)
        }
        open(0.0)
        waitText("微信支付 ¥30.00")
        waitText("处理中")
        tap("消费记录")
        waitText("答题消费")
        waitText("-10 金币")
    }
}

/*
 * Turns WeChat pay results for orderType real_name_verify into the view model's pay step, paying
 * flag and message. Success moves to CONFIRMING and queries the current order. Cancel and error
 * both reset to IDLE with paying false.
 */
package com.teltera.net.ui.auth

import com.teltera.net.util.WeChatPayResult
import kotlinx.coroutines.flow.FlowCollector

internal class PayResultCollector(private val viewModel: AuthViewModel) :
    FlowCollector<WeChatPayResult> {
    override suspend fun emit(result: WeChatPayResult) {
        // The first matching branch runs. A result of any other order type matches no branch and
        // changes nothing.
        when {
            result is WeChatPayResult.Success && result.orderType == "real_name_verify" -> {
                // 支付成功，开始查询到账
                android.util.Log.d("AuthViewModel", "实名认证支付成功，开始查询到账")
                viewModel._payStep.value = AuthViewModel.RealNamePayStep.CONFIRMING
                viewModel._payResultMessage.value = "支付成功，正在确认到账..."
                // With no currentPayOrderNo, no query starts and the step stays CONFIRMING.
                viewModel.currentPayOrderNo?.let { orderNo ->
                    viewModel.queryRealNamePayOrder(orderNo)
                }
            }

            result is WeChatPayResult.Cancelled && result.orderType == "real_name_verify" -> {
                // 用户取消支付
                android.util.Log.d("AuthViewModel", "用户取消支付")
                // Cancelling clears the message, but an error keeps result.message so it can be
                // shown.
                // The poll started by startRealNamePay stops too, so it can't end in WAITING_CONFIRM.
                viewModel.payQueryJob?.cancel()
                viewModel._payStep.value = AuthViewModel.RealNamePayStep.IDLE
                viewModel._isPaying.value = false
                viewModel._payResultMessage.value = null
            }

            result is WeChatPayResult.Error && result.orderType == "real_name_verify" -> {
                // 支付失败
                android.util.Log.e("AuthViewModel", "支付失败: ${result.message}")
                // Stops any running order query before resetting, just as the cancel branch does.
                viewModel.payQueryJob?.cancel()
                viewModel._payStep.value = AuthViewModel.RealNamePayStep.IDLE
                viewModel._isPaying.value = false
                viewModel._payResultMessage.value = result.message
            }
            // 其他类型的支付结果不处理
        }
    }
}

/*
 * Collects WeChat authorization results from a flow. A success stores the returned code in shared
 * state and asks the view model to check the WeChat binding. Cancel, deny and error results only
 * show a short toast and leave the state unchanged.
 */
package com.teltera.net.ui.auth

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.teltera.net.util.WeChatAuthResult

import kotlinx.coroutines.flow.FlowCollector

internal class WeChatAuthCollector(
    private val viewModel: AuthViewModel,
    private val context: Context,
    private val weChatAuthCode: MutableState<String>,
) : FlowCollector<WeChatAuthResult> {
    override suspend fun emit(result: WeChatAuthResult) {
        when (result) {
            is WeChatAuthResult.Success -> {
                // The code is saved before the bind check, so the state already holds it when the
                // check runs.
                weChatAuthCode.value = result.code
                viewModel.checkWeChatBind(result.code)
            }
            is WeChatAuthResult.Cancelled -> {
                Toast.makeText(
                    context,
                    "微信授权已取消",
                    Toast.LENGTH_SHORT
                ).show()
            }
            is WeChatAuthResult.Denied -> {
                Toast.makeText(context, "微信授权被拒绝", Toast.LENGTH_SHORT).show()
            }
            is WeChatAuthResult.Error -> {
                // The toast text comes from the error result itself, so its wording is not set
                // here.
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

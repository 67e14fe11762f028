/*
 * Runs a fallback result query: once a certify id is stored but nothing has been submitted, it
 * marks that id submitted and asks the view model to verify it.
 */
package com.teltera.net.ui.auth

import android.util.Log
import androidx.compose.runtime.MutableState

/** 兜底查询：WebView 关闭时自动调 verifyRealName */
internal class FallbackQueryAction(
    private val viewModel: AuthViewModel,
    private val verifySubmitted: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val cid = viewModel.certifyId.value
        // verifySubmitted is set before the call, so repeat invocations do nothing while it stays
        // set.
        if (cid != null && verifySubmitted.value == null) {
            verifySubmitted.value = cid
            Log.w("RealNameAuth", "WebView关闭, 兜底查询结果 certifyId=$cid")
            viewModel.verifyRealName(cid)
        }
    }
}

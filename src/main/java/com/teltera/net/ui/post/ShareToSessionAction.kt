/*
 * Share dialog option that closes the dialog, then asks WeChatShareHelper to share the url, title
 * and description as a web page, passing scene code 0.
 */
package com.teltera.net.ui.post

import android.content.Context

import androidx.compose.runtime.MutableState

import com.teltera.net.util.WeChatShareHelper

internal class ShareToSessionAction(
    private val context: Context,
    private val url: String,
    private val title: String,
    private val desc: String,
    private val showShareDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showShareDialog.value = false
        // Scene 0: share to a chat session
        WeChatShareHelper.shareWebPage(context, url, title, desc, 0)
    }
}

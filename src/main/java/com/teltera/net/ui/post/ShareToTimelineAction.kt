/*
 * Works like ShareToSessionAction: it closes the share dialog, then shares the url, title and
 * description as a web page through WeChatShareHelper, but passes scene 1.
 */
package com.teltera.net.ui.post

import android.content.Context

import androidx.compose.runtime.MutableState

import com.teltera.net.util.WeChatShareHelper

internal class ShareToTimelineAction(
    private val context: Context,
    private val url: String,
    private val title: String,
    private val desc: String,
    private val showShareDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showShareDialog.value = false
        // Scene 1: share to the timeline
        WeChatShareHelper.shareWebPage(context, url, title, desc, 1)
    }
}

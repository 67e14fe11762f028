/*
 * Renders the agreement dialog body from state the caller owns. It shows a title and a tab row,
 * then a body with a spinner while loading or else the chosen agreement's HTML as scrollable text,
 * and finally the action bar below a divider. Tab index 0 means the user agreement and any other
 * index means the privacy policy. The scrolled-to-bottom flags and bothRead are only passed on to
 * AgreementActions.
 */
package com.teltera.net.ui.agreement

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.teltera.net.util.toHtmlAnnotatedString

/**
 * 协议弹窗内容：标题、两个协议标签页、当前协议正文（各自的滚动状态）和底部操作区。
 */
@Composable
fun AgreementDialogContent(
    selectedTab: MutableIntState,
    isLoading: Boolean,
    userAgreement: String,
    privacyPolicy: String,
    userScrollState: ScrollState,
    privacyScrollState: ScrollState,
    hasScrolledToBottomUser: MutableState<Boolean>,
    hasScrolledToBottomPrivacy: MutableState<Boolean>,
    bothRead: Boolean,
    onReject: () -> Unit,
    onAccept: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Text(
            "用户协议与隐私保护",
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        TabRow(selectedTabIndex = selectedTab.intValue) { AgreementTabs(selectedTab) }
        // weight(1f) gives the body whatever height the title, tabs and actions leave, so the
        // actions stay in view while long text scrolls inside it.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                // Each tab scrolls its own text with its own state, so each read check stands alone.
                val isUserTab = selectedTab.intValue == 0
                // Switching tabs swaps both the text and its ScrollState, so each agreement keeps
                // its own scroll position when the user comes back to it.
                Text(
                    text = (if (isUserTab) userAgreement else privacyPolicy).toHtmlAnnotatedString(),
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(if (isUserTab) userScrollState else privacyScrollState)
                        .padding(16.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        HorizontalDivider()
        AgreementActions(bothRead, hasScrolledToBottomUser, hasScrolledToBottomPrivacy, isLoading, onReject, onAccept)
    }
}

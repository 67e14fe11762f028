/*
 * Shows two tabs bound to one shared int state, where 0 selects the first tab and 1 the second;
 * each tab's click handler and label are built by passing that same state to a factory, and the
 * returned label is invoked inside the text slot.
 */
package com.teltera.net.ui.agreement

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
fun AgreementTabs(selectedTab: MutableIntState) {
    Tab(
        selected = selectedTab.intValue == 0,
        onClick = SelectUserAgreementTab(selectedTab),
        text = { UserAgreementTabLabel(selectedTab)() }
    )
    Tab(
        selected = selectedTab.intValue == 1,
        onClick = SelectPrivacyPolicyTab(selectedTab),
        text = { PrivacyPolicyTabLabel(selectedTab)() }
    )
}

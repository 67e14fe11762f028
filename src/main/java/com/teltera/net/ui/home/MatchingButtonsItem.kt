/*
 * Hands MatchingButtonsSection the four navigation callbacks unchanged, plus a verification flag
 * taken from the current user state.
 */
package com.teltera.net.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.teltera.net.data.model.User

@Composable
internal fun MatchingButtonsItem(
    onNavigateToMarriageMatching: () -> Unit,
    onNavigateToGroupMatching: () -> Unit,
    onNavigateToMyMatching: () -> Unit,
    onNavigateToAuth: () -> Unit,
    currentUserState: State<User?>
) {
    val user = currentUserState.value
    // With no current user, isKycVerified is false. Otherwise it follows realNameVerified. The
    // value is read again on each recomposition driven by currentUserState.
    MatchingButtonsSection(
        onNavigateToMarriageMatching = onNavigateToMarriageMatching,
        onNavigateToGroupMatching = onNavigateToGroupMatching,
        onNavigateToMyMatching = onNavigateToMyMatching,
        isKycVerified = user?.realNameVerified ?: false,
        onNavigateToAuth = onNavigateToAuth
    )
}

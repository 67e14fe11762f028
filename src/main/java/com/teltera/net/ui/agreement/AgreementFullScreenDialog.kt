/*
 * Shows a full-screen dialog with two documents, each with its own scroll state. Each document's
 * flag turns true once its text is scrolled to within 10 px of the end, or at once if nothing
 * scrolls. The two flags form bothRead, which is passed with every state holder and callback to
 * AgreementDialogContent.
 */
package com.teltera.net.ui.agreement

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun AgreementFullScreenDialog(
    userAgreement: String,
    privacyPolicy: String,
    isLoading: Boolean,
    onAccept: () -> Unit,
    onReject: () -> Unit
) {
    // Tab index shared with the tab classes: 0 is the user agreement and 1 is the privacy policy.
    // It starts at 0.
    val selectedTab = remember { mutableIntStateOf(0) }
    // These flags are only ever set to true here, so a document stays read after the user scrolls
    // back up.
    val hasScrolledToBottomUser = remember { mutableStateOf(false) }
    val hasScrolledToBottomPrivacy = remember { mutableStateOf(false) }

    val userScrollState = rememberScrollState()
    val privacyScrollState = rememberScrollState()

    // Check if user has scrolled to bottom for user agreement
    // Keyed on maxValue too: text that fits is only measured after the first run, without any scroll.
    LaunchedEffect(userScrollState.value, userScrollState.maxValue) {
        // The value > 0 guard stops a short scroll range from passing unscrolled. With maxValue 8,
        // value 0 meets 0 >= -2 but is rejected. With maxValue 500, value 490 passes.
        if (userScrollState.maxValue == 0 ||
            (userScrollState.value > 0 && userScrollState.value >= userScrollState.maxValue - 10)) {
            hasScrolledToBottomUser.value = true
        }
    }

    // Check if user has scrolled to bottom for privacy policy
    LaunchedEffect(privacyScrollState.value, privacyScrollState.maxValue) {
        // Same rule as the user agreement check, applied to the privacy scroll state.
        if (privacyScrollState.maxValue == 0 ||
            (privacyScrollState.value > 0 && privacyScrollState.value >= privacyScrollState.maxValue - 10)) {
            hasScrolledToBottomPrivacy.value = true
        }
    }

    val bothRead = hasScrolledToBottomUser.value && hasScrolledToBottomPrivacy.value

    // The empty onDismissRequest and both dismiss flags off mean back presses and outside taps do
    // nothing. Turning off the platform width lets the Surface fill the window.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp
        ) {
            AgreementDialogContent(
                selectedTab,
                isLoading,
                userAgreement,
                privacyPolicy,
                userScrollState,
                privacyScrollState,
                hasScrolledToBottomUser,
                hasScrolledToBottomPrivacy,
                bothRead,
                onReject,
                onAccept
            )
        }
    }
}

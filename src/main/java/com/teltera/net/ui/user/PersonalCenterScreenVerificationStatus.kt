/*
 * Composable label that shows the current user's real-name verification status in small white text
 * with padding.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.teltera.net.data.model.User

@Composable
internal fun PersonalCenterScreenVerificationStatus(currentUser: State<User?>) {
    val user = currentUser.value
    // Comparing with true makes a null user count as unverified, so 已实名认证 (verified) shows only
    // when realNameVerified is true and 未认证 (not verified) shows in every other case.
    val statusText = if (user?.realNameVerified == true) "已实名认证" else "未认证"
    val modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)

    Text(
        text = statusText,
        modifier = modifier,
        color = Color.White,
        style = MaterialTheme.typography.bodySmall
    )
}

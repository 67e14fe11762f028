/*
 * Builds the settings menu as one vertical list of seven tappable rows, each pairing an icon and
 * title with its own navigation callback. All callbacks are fixed at construction and passed
 * through unchanged, so this class decides only the order and look of the rows, not what a tap
 * does. A Divider goes between each pair of neighbouring rows.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * 设置菜单卡片内容，各项之间以分割线隔开
 */
internal class SettingsMenuCardContent(
    private val onNavigateToNotificationSettings: () -> Unit,
    private val onNavigateToAccountSecurity: () -> Unit,
    private val onNavigateToHelp: () -> Unit,
    private val onNavigateToBlockList: () -> Unit,
    private val onNavigateToPrivacy: () -> Unit,
    private val onNavigateToAbout: () -> Unit,
    private val onNavigateToFeedback: () -> Unit,
){
/**
 * Because it is a ColumnScope extension, it must be called with a ColumnScope receiver, such as
 * inside a Column's content; the rows themselves are placed in a nested full-width Column.
 */
@Composable
fun ColumnScope.invoke() {

    // With Top arrangement and Start alignment the rows stack from the top-left with no extra
    // spacing, so the Divider calls are the only separation between rows.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The rows appear on screen in the order they are written here, so reordering menu entries
        // means moving these blocks together with their dividers.
        SettingsMenuItem(
            icon = Icons.Default.Notifications,
            title = "消息通知",
            onClick = onNavigateToNotificationSettings
        )

        // Dividers appear only between rows: seven rows give six dividers, with none above the
        // first row or below the last.
        Divider()

        SettingsMenuItem(
            icon = Icons.Default.Security,
            title = "账号安全",
            onClick = onNavigateToAccountSecurity
        )

        Divider()

        SettingsMenuItem(
            icon = Icons.Default.Help,
            title = "帮助",
            onClick = onNavigateToHelp
        )

        Divider()

        SettingsMenuItem(
            icon = Icons.Default.Block,
            title = "黑名单",
            onClick = onNavigateToBlockList
        )

        Divider()

        SettingsMenuItem(
            icon = Icons.Default.Shield,
            title = "隐私",
            onClick = onNavigateToPrivacy
        )

        Divider()

        SettingsMenuItem(
            icon = Icons.Default.Info,
            title = "关于相知网",
            onClick = onNavigateToAbout
        )

        Divider()

        // The final row has no Divider after it, keeping to the between-rows-only rule.
        SettingsMenuItem(
            icon = Icons.Default.Feedback,
            title = "用户反馈",
            onClick = onNavigateToFeedback
        )
    }

}
}

/*
 * Shows three server-side push switches backed by NotificationSettingsViewModel, plus an entry
 * that hands off to onOpenSystemNotifications. Each switch reads its flag from the settings flow
 * and sends its server key to updateSetting when toggled. The view model owns all state and the
 * screen only renders it. Messages from the view model appear once as a Toast and are then
 * cleared.
 */
package com.teltera.net.ui.user

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * 消息通知：极速匹配、财务行为、解答反馈的推送开关，以及系统通知设置入口。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationSettingsScreen(
    onBack: () -> Unit,
    onOpenSystemNotifications: () -> Unit,
    viewModel: NotificationSettingsViewModel = hiltViewModel()
) {
    // Captured for the Toast, which needs a Context outside composition.
    val context = LocalContext.current
    val settings = viewModel.settings.collectAsState()
    val message = viewModel.message.collectAsState()

    // Keyed on the message, so each new text shows one Toast. Clearing it to null reruns the
    // effect, which then does nothing. Clearing also lets an identical later message count as a
    // change, since a StateFlow does not re-emit an equal value.
    LaunchedEffect(message.value) {
        message.value?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearMessage()
        }
    }

    // The navigation icon is whatever composable lambda SettingsBackButton(onBack) returns,
    // invoked in place.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("消息通知") },
                navigationIcon = { SettingsBackButton(onBack).invoke() }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
        ) {
            Card(modifier = Modifier.fillMaxWidth()) {
                // An unset flag (null) counts as on.
                NotificationSwitchRow("极速匹配", settings.value.speedMatch != false) {
                    // The key strings must match the ones the view model's with and valueOf
                    // recognise. Any other key would still be sent to the server but would leave
                    // the local switch unchanged.
                    viewModel.updateSetting("speed_match", it)
                }
                Divider()
                NotificationSwitchRow("财务行为", settings.value.finance != false) {
                    viewModel.updateSetting("finance", it)
                }
                Divider()
                NotificationSwitchRow("解答反馈", settings.value.feedback != false) {
                    viewModel.updateSetting("feedback", it)
                }
            }
            Spacer(Modifier.height(16.dp))
            Card(modifier = Modifier.fillMaxWidth()) {
                // This entry only navigates. The view model's setSystemNotificationEnabled is not
                // called from this screen.
                SettingsMenuItem(Icons.Default.NotificationsActive, "系统通知", onOpenSystemNotifications)
            }
        }
    }
}

/**
 * 一行开关：标题与 Switch。
 */
@Composable
internal fun NotificationSwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The row is stateless. The Switch shows checked as given and only reports taps, so it moves
    // only when the caller's state changes.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title take the remaining width, which pushes the Switch to the end
        // of the row.
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/*
 * Shows the account-security page: a top bar with a back button from SettingsBackButton, and one
 * card holding a single menu item for changing the password. The screen keeps no state of its own,
 * and both actions go straight to the callbacks passed in, so the caller decides where each one
 * leads.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 账号安全：进入修改密码。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountSecurityScreen(
    onBack: () -> Unit,
    onPasswordClick: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("账号安全") },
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
                // This is the only item on the page; a tap calls onPasswordClick directly, with
                // nothing checked or loaded first.
                SettingsMenuItem(icon = Icons.Default.Lock, title = "修改密码", onClick = onPasswordClick)
            }
        }
    }
}

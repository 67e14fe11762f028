package com.teltera.net.ui.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.GppMaybe
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.ui.auth.AuthViewModel

/**
 * 实名认证状态：已认证显示认证信息；未认证说明用途并进入认证。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RealNameAuthStatusScreen(
    onBack: () -> Unit,
    onNavigateToAuth: () -> Unit,
    authViewModel: AuthViewModel = hiltViewModel()
) {
    val currentUser = authViewModel.currentUser.collectAsState()

    // Read again on entry, so a verification finished on the auth page shows on return.
    LaunchedEffect(Unit) { authViewModel.getCurrentUser() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("实名认证") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                }
            )
        }
    ) { paddingValues ->
        val user = currentUser.value
        val verified = user?.realNameVerified == true
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(
                if (verified) Icons.Default.VerifiedUser else Icons.Default.GppMaybe,
                contentDescription = null,
                modifier = Modifier.size(72.dp),
                tint = if (verified) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                if (verified) "已实名认证" else "未实名认证",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            if (verified) {
                user?.realName?.takeIf { it.isNotBlank() }?.let { name ->
                    // Only the first character of the name is shown.
                    Text("认证姓名：${name.first()}${"*".repeat(name.length - 1)}", style = MaterialTheme.typography.bodyLarge)
                }
                Text(
                    "您已完成实名认证，可以使用发帖、评论、聊天和速配功能。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                Text(
                    "发帖、评论、聊天和速配功能需要完成实名认证。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Button(onClick = onNavigateToAuth, modifier = Modifier.fillMaxWidth()) { Text("去认证") }
            }
        }
    }
}

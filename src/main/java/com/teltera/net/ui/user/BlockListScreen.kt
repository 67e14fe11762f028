/*
 * Shows the users blocked by the current account, read from HomeViewModel, and lets each one be
 * unblocked with one button. Rows come from the blockedUsers flow, and a row goes away only when
 * that flow emits a list without it. Results and errors reach the user as toasts through the view
 * model's toastMessage, which is cleared after each one is shown.
 */
package com.teltera.net.ui.user

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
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
import com.teltera.net.ui.chat.ChatAvatar
import com.teltera.net.ui.home.HomeViewModel

/**
 * 黑名单：已拉黑的用户，可逐个取消拉黑。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlockListScreen(
    onBackClick: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val blockedUsers = viewModel.blockedUsers.collectAsState()
    val toastMessage = viewModel.toastMessage.collectAsState()

    // The effect is keyed on the message, so each new non-null message shows once before being
    // handed back through clearToastMessage.
    LaunchedEffect(toastMessage.value) {
        toastMessage.value?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToastMessage()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("黑名单") },
                navigationIcon = { SettingsBackButton(onBackClick).invoke() }
            )
        }
    ) { paddingValues ->
        if (blockedUsers.value.isEmpty()) {
            // This placeholder shows only when the collected list is empty, including before any
            // list has been emitted with users in it.
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                Text("暂无拉黑用户", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                // Keying by id keeps each row tied to its user, so removing one user does not
                // shift state onto the rows below.
                items(blockedUsers.value, key = { it.id }) { user ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Without a nickname, the name falls back to 用户 followed by the id, so id
                        // 42 shows as 用户42. The avatar and the text share this name.
                        val name = user.nickname ?: "用户${user.id}"
                        ChatAvatar(user.avatar, name, null)
                        Spacer(Modifier.width(12.dp))
                        Text(name, modifier = Modifier.weight(1f), maxLines = 1)
                        // The whole user object is passed to unblockUser, and the row stays until
                        // blockedUsers changes.
                        OutlinedButton(onClick = { viewModel.unblockUser(user) }) { Text("取消拉黑") }
                    }
                    Divider()
                }
            }
        }
    }
}

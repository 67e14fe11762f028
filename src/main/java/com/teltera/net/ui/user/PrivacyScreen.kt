package com.teltera.net.ui.user

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.NoAccounts
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.util.toHtmlAnnotatedString

/**
 * 隐私：查看隐私政策、用户协议，进入注销账号。打开的协议在本页显示，返回先关闭协议。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyScreen(
    onBack: () -> Unit,
    onDeactivate: () -> Unit,
    viewModel: PrivacyAgreementViewModel = hiltViewModel()
) {
    val content = viewModel.content.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val error = viewModel.error.collectAsState()
    val showAgreement = remember { mutableStateOf(false) }
    val agreementTitle = remember { mutableStateOf("") }
    val agreementKey = remember { mutableStateOf("") }

    val openAgreement: (String, String) -> Unit = { title, key ->
        agreementTitle.value = title
        agreementKey.value = key
        showAgreement.value = true
        viewModel.loadAgreement(key)
    }

    BackHandler(enabled = showAgreement.value) { showAgreement.value = false }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (showAgreement.value) agreementTitle.value else "隐私") },
                navigationIcon = { AboutScreenBackButton(onBack, showAgreement).invoke() }
            )
        }
    ) { paddingValues ->
        if (showAgreement.value) {
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                when {
                    isLoading.value -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    error.value != null -> AgreementLoadError(error.value!!) { viewModel.loadAgreement(agreementKey.value) }
                    else -> Text(
                        text = content.value.toHtmlAnnotatedString(),
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp)
            ) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    SettingsMenuItem(Icons.Default.PrivacyTip, "隐私政策") { openAgreement("隐私政策", "agreement_privacy") }
                    Divider()
                    SettingsMenuItem(Icons.Default.Description, "用户协议") { openAgreement("用户协议", "agreement_user") }
                    Divider()
                    SettingsMenuItem(Icons.Default.NoAccounts, "注销账号", onDeactivate)
                }
            }
        }
    }
}

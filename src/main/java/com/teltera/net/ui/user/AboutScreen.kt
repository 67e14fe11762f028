/*
 * Shows the installed version and checks for updates through AppVersionViewModel. Agreements are
 * loaded through AgreementDetailViewModel and shown in place of the menu. The showAgreement flag
 * decides whether the body is the agreement pane or the menu, which title and back icon are used,
 * and whether the back handler is active. An update check keeps isChecking set until resetChecking
 * is called: the effect and the dialog both read the isChecking, isLoading and hasUpdate flags to
 * decide between a toast and the update dialog.
 */
package com.teltera.net.ui.user

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.pm.PackageInfoCompat
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * 关于：版本信息、检查更新、用户协议与软件许可协议。打开的协议在本页显示，返回先关闭协议。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    viewModel: AppVersionViewModel = hiltViewModel(),
    agreementViewModel: AgreementDetailViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val state = viewModel.state.collectAsState()
    val agreementContent = agreementViewModel.content.collectAsState()
    val agreementLoading = agreementViewModel.isLoading.collectAsState()
    val agreementError = agreementViewModel.error.collectAsState()
    val showAgreement = remember { mutableStateOf(false) }
    val agreementTitle = remember { mutableStateOf("") }

    // The package info is read once and remembered, because it cannot change while the screen is
    // shown. versionName can be null, which is shown as an empty string.
    val packageInfo = remember { context.packageManager.getPackageInfo(context.packageName, 0) }
    val versionName = packageInfo.versionName ?: ""
    // The long version code is narrowed with toInt, which keeps only its low 32 bits.
    val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()

    // The title and flag are set before loading starts, so the agreement pane and its spinner
    // appear at once instead of after the request.
    val openAgreement: (String, String) -> Unit = { title, key ->
        agreementTitle.value = title
        showAgreement.value = true
        agreementViewModel.loadContent(key)
    }

    // The handler is enabled only while an agreement is shown. Otherwise back presses go to the
    // normal back navigation of the host.
    BackHandler(enabled = showAgreement.value, onBack = AboutScreenBackAction(onBack, showAgreement))

    // 检查完成且没有新版本时提示结果；有新版本时由更新弹窗接手
    val s = state.value
    // The effect restarts whenever one of the three flags changes. For example, isChecking true,
    // isLoading false and hasUpdate false show errorMessage, or the default text when it is null,
    // and then call resetChecking. If hasUpdate is true, the branch below is taken instead.
    LaunchedEffect(s.isChecking, s.isLoading, s.hasUpdate) {
        if (s.isChecking && !s.isLoading && !s.hasUpdate) {
            Toast.makeText(context, s.errorMessage ?: "已是最新版本", Toast.LENGTH_SHORT).show()
            viewModel.resetChecking()
        }
    }
    // Dialog visibility is controlled by this if statement, so show is always true. Dismissing the
    // dialog calls resetChecking.
    if (s.isChecking && !s.isLoading && s.hasUpdate) {
        AppUpdateDialog(
            appInfo = s.latestInfo,
            localVersion = versionName,
            show = true,
            onDismiss = { viewModel.resetChecking() }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AboutScreenTitleText(showAgreement, agreementTitle)() },
                navigationIcon = { AboutScreenBackButton(onBack, showAgreement)() }
            )
        }
    ) { paddingValues ->
        if (showAgreement.value) {
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                when {
                    // Loading takes priority over an error, and an error over content. The error
                    // is checked for null just before it is read.
                    agreementLoading.value -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    agreementError.value != null -> AgreementLoadError(
                        agreementError.value!!,
                        AboutScreenAgreementRetry(agreementViewModel, agreementTitle)
                    )
                    else -> AndroidView(
                        factory = AboutScreenWebViewFactory,
                        update = AboutScreenWebViewLoader(agreementContent),
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        } else {
            // verticalScroll is placed before the inner 16dp padding, so the padding scrolls
            // together with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    with(AboutScreenVersionCard(versionName, versionCode, state)) { invoke() }
                }
                // The button is disabled while isLoading, so a second check cannot start while one
                // is still in progress.
                Button(
                    onClick = AboutScreenCheckUpdateAction(viewModel),
                    enabled = !state.value.isLoading,
                    modifier = Modifier.fillMaxWidth()
                ) { with(AboutScreenCheckUpdateButtonContent(state)) { invoke() } }
                Card(modifier = Modifier.fillMaxWidth()) {
                    // The retry action picks the key by whether the title contains "用户协议".
                    SettingsMenuItem(Icons.Default.Description, "用户协议") { openAgreement("用户协议", "agreement_user") }
                    Divider()
                    // The title and key passed here must match the pair used in the retry lookup,
                    // because the retry derives the key from the title alone.
                    SettingsMenuItem(Icons.Default.Gavel, "软件许可协议") {
                        openAgreement("软件许可协议", "agreement_software_license")
                    }
                }
            }
        }
    }
}

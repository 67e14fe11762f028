package com.teltera.net.ui.auth

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.util.toHtmlAnnotatedString

/**
 * 实名认证页：阅读协议 → 支付认证费 → 人脸认证（阿里云 WebView）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RealNameAuthScreen(
    onBackClick: () -> Unit,
    onAuthSuccess: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    val realNameStep by viewModel.realNameStep.collectAsState()
    val payStep by viewModel.payStep.collectAsState()
    val isPaying by viewModel.isPaying.collectAsState()
    val payResultMessage by viewModel.payResultMessage.collectAsState()
    val verifyPrice by viewModel.verifyPrice.collectAsState()
    val memberAgreement by viewModel.memberAgreement.collectAsState()

    val realName = remember { mutableStateOf("") }
    val idCard = remember { mutableStateOf("") }
    val verifyHtml = remember { mutableStateOf<String?>(null) }
    val verifySubmitted = remember { mutableStateOf<String?>(null) }
    val showWebView = remember { mutableStateOf(false) }
    val pendingActionAfterPermission = remember { mutableStateOf<(() -> Unit)?>(null) }
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pendingActionAfterPermission.value?.invoke()
        pendingActionAfterPermission.value = null
    }

    LaunchedEffect(Unit) { viewModel.initRealNameFlow() }
    LaunchedEffect(uiState.value) {
        if (uiState.value is AuthUiState.AuthSuccess) onAuthSuccess()
    }

    if (showWebView.value && verifyHtml.value != null) {
        val closeWebView = { showWebView.value = false; FallbackQueryAction(viewModel, verifySubmitted)() }
        BackHandler(onBack = closeWebView)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("人脸认证") },
                    navigationIcon = { RealNameAuthBackButton(onBack = closeWebView)() },
                    actions = { RealNameAuthRetryButton(viewModel, showWebView, verifyHtml)() }
                )
            }
        ) { padding ->
            VerifyWebView(viewModel, verifyHtml.value!!, verifySubmitted, showWebView, Modifier.padding(padding))
        }
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("实名认证") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.Default.ArrowBack, contentDescription = "返回") }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            when (realNameStep) {
                AuthViewModel.RealNameStep.LOADING -> Box(Modifier.fillMaxWidth(), Alignment.Center) {
                    CircularProgressIndicator()
                }
                AuthViewModel.RealNameStep.INFO_INPUT -> {
                    Text("实名认证服务协议", style = MaterialTheme.typography.titleMedium)
                    Text(memberAgreement?.toHtmlAnnotatedString() ?: AnnotatedString("加载中..."))
                    Text("认证费用：¥$verifyPrice", style = MaterialTheme.typography.titleMedium)
                    Button(onClick = viewModel::proceedToPayment, modifier = Modifier.fillMaxWidth()) {
                        Text("同意协议并支付")
                    }
                }
                AuthViewModel.RealNameStep.PAYMENT -> {
                    Text("认证费用：¥$verifyPrice", style = MaterialTheme.typography.titleMedium)
                    payResultMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    if (payStep == AuthViewModel.RealNamePayStep.CONFIRMING ||
                        payStep == AuthViewModel.RealNamePayStep.WAITING_CONFIRM
                    ) {
                        Button(onClick = viewModel::confirmPaid, modifier = Modifier.fillMaxWidth()) { Text("我已完成支付") }
                    } else {
                        Button(onClick = viewModel::startRealNamePay, enabled = !isPaying, modifier = Modifier.fillMaxWidth()) {
                            Text("微信支付")
                        }
                    }
                    OutlinedButton(onClick = viewModel::cancelPayment, modifier = Modifier.fillMaxWidth()) { Text("返回") }
                }
                AuthViewModel.RealNameStep.FACE_VERIFY, AuthViewModel.RealNameStep.COMPLETED -> {
                    OutlinedTextField(
                        value = realName.value,
                        onValueChange = RealNameInputHandler(realName),
                        label = { Text("真实姓名") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = idCard.value,
                        onValueChange = IdCardInputHandler(idCard),
                        label = { Text("身份证号") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Button(
                        onClick = CameraVerifyAction(
                            viewModel, context, cameraPermissionLauncher, realName, idCard, verifyHtml,
                            verifySubmitted, showWebView, pendingActionAfterPermission
                        ),
                        enabled = uiState.value !is AuthUiState.Loading,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        with(RealNameSubmitButtonContent(uiState)) { invoke() }
                    }
                    (uiState.value as? AuthUiState.Error)?.let { ErrorText(it.message) }
                }
            }
        }
    }
}

/**
 * The verify page reports its result through the URL, injected JS or the "AndroidBridge"
 * interface.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun VerifyWebView(
    viewModel: AuthViewModel,
    url: String,
    verifySubmitted: MutableState<String?>,
    showWebView: MutableState<Boolean>,
    modifier: Modifier
) {
    AndroidView(
        modifier = modifier.fillMaxSize(),
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.mediaPlaybackRequiresUserGesture = false
                webViewClient = VerifyWebViewClient(
                    onCertifyResult = CertifyResultHandler(viewModel, verifySubmitted, showWebView),
                    onError = VerifyErrorHandler(viewModel, showWebView)
                )
                webChromeClient = VerifyWebChromeClient()
                addJavascriptInterface(
                    AuthenticationBridge(
                        onFailed = VerifyErrorHandler(viewModel, showWebView),
                        certifyResultCallback = CertifyResultHandler(viewModel, verifySubmitted, showWebView),
                        certifyIdReceivedCallback = CertifyIdStorer(viewModel)
                    ),
                    "AndroidBridge"
                )
                loadUrl(url)
            }
        }
    )
}

/**
 * Starts verification behind the CAMERA permission: fetches the certify id and opens its page.
 */
internal fun requestCameraThenVerify(
    viewModel: AuthViewModel,
    context: Context,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    realName: MutableState<String>,
    idCard: MutableState<String>,
    verifyHtml: MutableState<String?>,
    verifySubmitted: MutableState<String?>,
    showWebView: MutableState<Boolean>,
    pendingActionAfterPermission: MutableState<(() -> Unit)?>
) {
    val startVerify = {
        viewModel.getCertifyId(realName.value, idCard.value) { url ->
            verifyHtml.value = url
            verifySubmitted.value = null
            showWebView.value = true
        }
    }
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        startVerify()
    } else {
        pendingActionAfterPermission.value = startVerify
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Each certify id is verified once; bridge calls arrive off the main thread, so the work is posted.
 */
internal fun onCertifyResult(
    viewModel: AuthViewModel,
    verifySubmitted: MutableState<String?>,
    showWebView: MutableState<Boolean>,
    certifyId: String
) {
    Handler(Looper.getMainLooper()).post {
        if (verifySubmitted.value != certifyId) {
            verifySubmitted.value = certifyId
            showWebView.value = false
            viewModel.verifyRealName(certifyId)
        }
    }
}

internal fun onVerifyError(viewModel: AuthViewModel, showWebView: MutableState<Boolean>, message: String) {
    Handler(Looper.getMainLooper()).post {
        showWebView.value = false
        viewModel.updateUiState(AuthUiState.Error(message))
    }
}

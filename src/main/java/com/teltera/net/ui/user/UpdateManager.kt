/*
 * Checks for an app update at startup, downloads the APK into the app cache, verifies it and hands
 * it to the system package installer, with Compose dialogs for each stage. StartupUpdateCheck asks
 * AppVersionViewModel to check once and, while its state reports an update with info, composes
 * AppUpdateDialog. There the confirm button sets triggerDownload, which starts an effect calling
 * downloadApkDirect; a returned file sets SUCCESS, which starts a second effect calling
 * installFromCache. The pair downloadStatus and downloadErrorMsg decides which of the progress,
 * permission-retry or error dialogs is visible. The internal setters at the end write MutableState
 * holders that their caller owns.
 */
package com.teltera.net.ui.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.data.model.AppInfoResponse
import com.teltera.net.data.remote.ApiConfig
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Default error sink for installFromCache that ignores the message, so callers that pass no
 * onError only see the Toast.
 */
internal val installFromCacheCallback: (String) -> Unit = {}

// =====================================================================
// 工具函数（供外部调用）
// =====================================================================

fun formatFileSize(bytes: Long): String {
    // Integer division truncates below one megabyte: 1023 gives "1023 B" and 1536 gives "1 KB".
    // From 1048576 up it prints two decimals, so 5242880 gives "5.00 MB".
    return when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        else -> String.format("%.2f MB", bytes / 1024.0 / 1024.0)
    }
}

/**
 * 下载 APK 文件（同步到缓存目录），返回文件；失败返回 null
 */
suspend fun downloadApkDirect(
    context: Context,
    appInfo: AppInfoResponse,
    onProgress: (Int) -> Unit,
    onError: (String) -> Unit
): File? = withContext(Dispatchers.IO) {
    // Declared outside try so the finally block can close whatever was opened when an exception
    // interrupts the transfer.
    var conn: HttpURLConnection? = null
    var input: InputStream? = null
    var output: FileOutputStream? = null
    try {
        // Trailing slashes are stripped from the base URL and the path from appInfo is appended
        // unchanged, so that path must supply its own leading separator.
        val url = ApiConfig.baseUrl.trimEnd('/') + appInfo.downloadUrl
        // The directory is created if needed and then emptied, so at most one downloaded APK is
        // kept and a previous app_update.apk is overwritten rather than reused.
        val dir = File(context.cacheDir, "updates").also { if (!it.exists()) it.mkdirs() }
        // 清除旧文件
        dir.listFiles()?.forEach { it.delete() }
        val apkFile = File(dir, "app_update.apk")

        // The 30 s connect timeout covers connecting. The 300 s read timeout applies to each
        // blocking read, not to the whole transfer. HttpURLConnection follows redirects itself.
        conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 30000
            readTimeout = 300000
            requestMethod = "GET"
            setRequestProperty("Accept", "application/vnd.android.package-archive, */*")
            // 自动跟随重定向
            instanceFollowRedirects = true
        }
        conn.connect()

        val responseCode = conn.responseCode
        // Only 200 counts as success; any other code is reported through onError on the main
        // thread and the function yields null.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            withContext(Dispatchers.Main) { onError("服务器返回错误: $responseCode") }
            return@withContext null
        }

        // getContentLength returns -1 when the length is unknown or above Int range. In that case
        // no progress is reported and the size check after the loop is skipped.
        val contentLength = conn.contentLength
        input = conn.inputStream
        output = FileOutputStream(apkFile)
        val buffer = ByteArray(8192)
        var totalRead = 0L
        var lastProgress = -1

        while (true) {
            val bytesRead = input.read(buffer)
            if (bytesRead == -1) break
            output.write(buffer, 0, bytesRead)
            totalRead += bytesRead
            if (contentLength > 0) {
                // totalRead is a Long, so totalRead * 100 cannot overflow; for example 819200 of
                // 2000000 bytes gives 81920000 / 2000000 = 40.
                val progress = ((totalRead * 100) / contentLength).toInt()
                // Callbacks fire only when the whole percentage changes, so the main thread is
                // entered at most 101 times (0 to 100), whatever the number of chunks.
                if (progress != lastProgress) {
                    withContext(Dispatchers.Main) { onProgress(progress) }
                    lastProgress = progress
                }
            }
        }
        // Streams are closed before the length and header checks so apkFile.length() sees every
        // written byte. The finally block closes them again and swallows any exception from the
        // repeat close.
        output.flush()
        try { output.close() } catch (e: Exception) {}
        try { input.close() } catch (e: Exception) {}
        conn.disconnect()

        // 验证文件有效性
        if (contentLength > 0 && apkFile.length() != contentLength.toLong()) {
            // A short file is deleted and reported with both sizes formatted by formatFileSize,
            // for example expected "5.00 MB" but got "812 KB".
            apkFile.delete()
            withContext(Dispatchers.Main) {
                onError("下载文件不完整（期望 ${formatFileSize(contentLength.toLong())}，实际 ${formatFileSize(apkFile.length())}）")
            }
            return@withContext null
        }
        // 检查 ZIP 文件头 "PK"
        val headerCheck = FileInputStream(apkFile).use { stream ->
            val header = ByteArray(4)
            // Only the start of the file is read, to compare the two-byte ZIP signature, since an
            // APK is a ZIP archive.
            stream.read(header)
            header
        }
        // Any file not starting with "PK" is deleted and rejected, so a non-archive body served
        // with status 200, such as an HTML page, never reaches the installer.
        if (headerCheck[0] != 0x50.toByte() || headerCheck[1] != 0x4B.toByte()) {
            apkFile.delete()
            withContext(Dispatchers.Main) { onError("下载的文件不是有效的APK") }
            return@withContext null
        }

        return@withContext apkFile
    } catch (e: Exception) {
        // 清理下载目录
        File(context.cacheDir, "updates").listFiles()?.forEach { it.delete() }
        // Any exception, such as a timeout or an IO error, clears the whole updates directory and
        // reports the message. A fixed text is used when the exception carries none.
        withContext(Dispatchers.Main) { onError("下载失败: ${e.message ?: "未知错误"}") }
        null
    } finally {
        try { output?.close() } catch (e: Exception) {}
        try { input?.close() } catch (e: Exception) {}
        try { conn?.disconnect() } catch (e: Exception) {}
    }
}

/**
 * 通过 Intent.ACTION_VIEW 安装 APK
 */
fun installFromCache(
    context: Context,
    apkFile: File,
    onError: (String) -> Unit = installFromCacheCallback
): InstallResult {
    // Returns STARTED when the installer activity is launched, NEED_PERMISSION when the user must
    // first allow unknown sources, and FAILED otherwise. Every FAILED path shows a Toast and calls
    // onError.
    try {
        // 检查安装权限 (Android 8.0+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the permission is granted per app. The check runs before the file check
            // and opens this package's settings page, so the caller has to call again after the
            // user returns.
            if (!context.packageManager.canRequestPackageInstalls()) {
                Toast.makeText(context, "请先开启\"允许安装未知应用\"权限", Toast.LENGTH_LONG).show()
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${context.packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                return InstallResult.NEED_PERMISSION
            }
        }

        // An empty file is treated the same as a missing one.
        if (!apkFile.exists() || apkFile.length() == 0L) {
            Toast.makeText(context, "安装文件不存在或为空", Toast.LENGTH_LONG).show()
            onError("安装文件不存在或为空")
            return InstallResult.FAILED
        }

        // The authority must match a FileProvider declared in the manifest whose paths cover
        // cacheDir/updates. Otherwise getUriForFile throws and the catch below returns FAILED.
        val contentUri = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", apkFile
        )

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the installer open the content URI without any access to this
            // app's cache directory.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        // resolveActivity returns null when no activity accepts the APK MIME type; that case is
        // reported as FAILED instead of starting the activity.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            return InstallResult.STARTED
        } else {
            Toast.makeText(context, "无法启动安装器，请手动安装", Toast.LENGTH_LONG).show()
            onError("无法启动安装器，请手动安装")
            return InstallResult.FAILED
        }
    } catch (e: Exception) {
        val msg = "安装准备失败: ${e.message}"
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        onError(msg)
        return InstallResult.FAILED
    }
}

// =====================================================================
// 版本更新弹窗（公开 Composable，供外部调用）
// =====================================================================

@Composable
fun AppUpdateDialog(
    appInfo: AppInfoResponse?,
    localVersion: String,
    show: Boolean,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // 内部状态管理
    var showUpdateDialog by remember(show) { mutableStateOf(show) }

    // show 变为 true 时自动显示
    LaunchedEffect(show) {
        // The confirm dialog opens only when show is true and appInfo is present. When show turns
        // false, remember(show) above recreates the flag with false, which hides the dialog.
        if (show && appInfo != null) showUpdateDialog = true
    }
    // Download state lives here and is written by the download and install effects and by the
    // dialog buttons. It survives recomposition but not leaving composition.
    var downloadProgress by remember { mutableIntStateOf(0) }
    var downloadStatus by remember { mutableStateOf(DownloadStatus.IDLE) }
    var downloadErrorMsg by remember { mutableStateOf("") }
    var downloadedFile by remember { mutableStateOf<File?>(null) }
    var triggerDownload by remember { mutableStateOf(false) }

    // The progress dialog covers downloading and the SUCCESS phase before installing. SUCCESS with
    // a message belongs to the permission dialog below, so the two are never shown together.
    val showDownloadingDialog = downloadStatus == DownloadStatus.DOWNLOADING ||
            (downloadStatus == DownloadStatus.SUCCESS && downloadErrorMsg.isBlank())
    val showDownloadDialog = showDownloadingDialog

    // 下载逻辑
    LaunchedEffect(triggerDownload) {
        // The effect relaunches whenever triggerDownload changes. The false written at the end
        // re-enters here and returns at once, and a later true starts a fresh download.
        if (!triggerDownload || appInfo == null) return@LaunchedEffect
        downloadStatus = DownloadStatus.DOWNLOADING
        downloadProgress = 0
        downloadErrorMsg = ""

        // downloadApkDirect calls onError on the main thread before returning null, so after a
        // failure the status is already ERROR with a message and nothing more is set here.
        val result = downloadApkDirect(
            context = context,
            appInfo = appInfo,
            onProgress = { downloadProgress = it },
            onError = {
                downloadErrorMsg = it
                downloadStatus = DownloadStatus.ERROR
            }
        )

        if (result != null) {
            downloadedFile = result
            downloadStatus = DownloadStatus.SUCCESS
        }
        triggerDownload = false
    }

    // 下载成功后自动安装
    LaunchedEffect(downloadStatus, downloadedFile) {
        // Keyed on status and file, this runs each time SUCCESS is reached with a file, once per
        // completed download.
        if (downloadStatus == DownloadStatus.SUCCESS && downloadedFile != null) {
            val result = installFromCache(context, downloadedFile!!) { msg ->
                downloadErrorMsg = msg
                downloadStatus = DownloadStatus.ERROR
            }
            // NEED_PERMISSION keeps SUCCESS and writes a message, which swaps the progress dialog
            // for the permission dialog. FAILED has already moved to ERROR through the onError
            // lambda.
            when (result) {
                InstallResult.STARTED -> {
                    // 安装器已启动，关闭弹窗
                    downloadStatus = DownloadStatus.IDLE
                    onDismiss()
                }
                InstallResult.NEED_PERMISSION -> {
                    // 权限未开启，保持成功状态，让用户手动重试
                    downloadErrorMsg = "请授予\"安装未知应用\"权限后重试"
                    // 保持 SUCCESS 状态，显示弹窗让用户有机会点重试按钮
                }
                else -> {
                    // FAILED 时错误已通过 onError 处理
                }
            }
        }
    }

    // ---- 确认弹窗 ----
    if (showUpdateDialog && appInfo != null) {
        // Tapping outside and choosing later both hide the dialog and call onDismiss. The confirm
        // button hides it without calling onDismiss and starts the download.
        AlertDialog(
            onDismissRequest = { showUpdateDialog = false; onDismiss() },
            icon = { Icon(Icons.Default.SystemUpdate, contentDescription = null) },
            title = { Text("发现新版本") },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("最新版本：${appInfo.version}")
                    Spacer(modifier = Modifier.height(4.dp))
                    Text("当前版本：$localVersion")
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "文件大小：${formatFileSize(appInfo.fileSize)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    showUpdateDialog = false
                    triggerDownload = true
                }) { Text("立即更新") }
            },
            dismissButton = {
                TextButton(onClick = { showUpdateDialog = false; onDismiss() }) { Text("下次再说") }
            }
        )
    }

    // ---- 下载进度弹窗 ----
    if (showDownloadDialog) {
        // Outside taps and back are ignored while downloading. After that they reset to IDLE with
        // no message, which hides every dialog in this composable.
        AlertDialog(
            onDismissRequest = {
                if (downloadStatus != DownloadStatus.DOWNLOADING) {
                    downloadStatus = DownloadStatus.IDLE
                    downloadErrorMsg = ""
                }
            },
            title = { Text(if (downloadStatus == DownloadStatus.DOWNLOADING) "正在下载更新" else "下载完成") },
            text = {
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    if (downloadStatus == DownloadStatus.DOWNLOADING) {
                        // The whole percentage from downloadApkDirect is mapped to 0..1. It stays
                        // at 0 when the server sends no length.
                        LinearProgressIndicator(
                            progress = downloadProgress / 100f,
                            modifier = Modifier.fillMaxWidth(),
                            strokeCap = StrokeCap.Round
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text("$downloadProgress%", style = MaterialTheme.typography.titleMedium)
                        // The warning is hidden at exactly 0 and at 100.
                        if (downloadProgress in 1..99) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text("正在下载，请勿关闭应用", style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                    } else {
                        Icon(Icons.Default.SystemUpdate, contentDescription = null, modifier = Modifier.size(40.dp), tint = MaterialTheme.colorScheme.primary)
                        Spacer(modifier = Modifier.height(12.dp))
                        Text("正在准备安装...", style = MaterialTheme.typography.bodyMedium)
                    }
                }
            },
            confirmButton = {
                if (downloadStatus == DownloadStatus.SUCCESS) {
                    // Both buttons appear only in SUCCESS. Each resets to IDLE without calling
                    // onDismiss.
                    TextButton(onClick = {
                        if (downloadStatus != DownloadStatus.DOWNLOADING) { downloadStatus = DownloadStatus.IDLE; downloadErrorMsg = "" }
                    }) { Text("关闭") }
                }
            },
            dismissButton = {
                if (downloadStatus == DownloadStatus.SUCCESS) {
                    TextButton(onClick = {
                        if (downloadStatus != DownloadStatus.DOWNLOADING) { downloadStatus = DownloadStatus.IDLE; downloadErrorMsg = "" }
                    }) { Text("取消") }
                }
            }
        )
    }

    // ---- 权限错误弹窗（可重试安装）----
    if (downloadStatus == DownloadStatus.SUCCESS && downloadErrorMsg.isNotBlank()) {
        // Retry calls installFromCache again with the kept file. STARTED clears state and
        // dismisses, NEED_PERMISSION leaves this dialog up, and FAILED moves to the error dialog
        // through the lambda.
        AlertDialog(
            onDismissRequest = { downloadStatus = DownloadStatus.IDLE; downloadErrorMsg = "" },
            confirmButton = {
                TextButton(onClick = {
                    // 重试安装
                    downloadedFile?.let { file ->
                        val result = installFromCache(context, file) { msg ->
                            downloadErrorMsg = msg
                            downloadStatus = DownloadStatus.ERROR
                        }
                        if (result == InstallResult.STARTED) {
                            downloadStatus = DownloadStatus.IDLE
                            downloadErrorMsg = ""
                            onDismiss()
                        }
                    }
                }) { Text("重试") }
            },
            dismissButton = {
                TextButton(onClick = { downloadStatus = DownloadStatus.IDLE; downloadErrorMsg = "" }) { Text("取消") }
            },
            title = { Text("需要安装权限") },
            text = {
                Text(downloadErrorMsg, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
        )
    }

    // ---- 下载错误弹窗 ----
    if (downloadStatus == DownloadStatus.ERROR && downloadErrorMsg.isNotBlank()) {
        // Shown for both download and install failures. Confirming or dismissing returns to IDLE,
        // and this dialog offers no retry.
        AlertDialog(
            onDismissRequest = { downloadStatus = DownloadStatus.IDLE; downloadErrorMsg = "" },
            dismissButton = {},
            title = { Text("更新失败") },
            text = { Text(downloadErrorMsg) },
            confirmButton = {
                TextButton(onClick = { downloadStatus = DownloadStatus.IDLE; downloadErrorMsg = "" }) { Text("确定") }
            }
        )
    }
}

// =====================================================================
// 启动时自动检查更新
// =====================================================================

@Composable
fun StartupUpdateCheck() {
    // hiltViewModel scopes the view model to the nearest ViewModelStoreOwner, so its state
    // outlives recomposition of this composable.
    val vm: AppVersionViewModel = hiltViewModel()
    val state by vm.state.collectAsState()
    val context = LocalContext.current
    var hasChecked by remember { mutableStateOf(false) }

    // 启动时立即检查一次
    LaunchedEffect(Unit) {
        // hasChecked and LaunchedEffect(Unit) both reset when this leaves composition, so
        // re-entering starts another check.
        if (!hasChecked) {
            hasChecked = true
            vm.checkUpdate()
        }
    }

    if (state.hasUpdate && state.latestInfo != null) {
        // show is always true here, so the confirm dialog's visibility is governed inside
        // AppUpdateDialog. localVersion falls back to an empty string when versionName is null,
        // and closing hands control back through vm.resetChecking.
        AppUpdateDialog(
            appInfo = state.latestInfo,
            localVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "",
            show = true,
            onDismiss = { vm.resetChecking() }
        )
    }
}

// =====================================================================
// 下载弹窗状态读写（供 Download*/ResetDownload*/InstallDownloadedApk 等回调使用）
// =====================================================================

internal fun setShowUpdateDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Each setter writes the holder passed in, so the caller keeps ownership of the state, and readers
 * of it recompose when it changes.
 */
internal fun setTriggerDownload(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun setDownloadErrorMsg(state: MutableState<String>, value: String) { state.value = value }

internal fun setDownloadStatus(state: MutableState<DownloadStatus>, value: DownloadStatus) { state.value = value }

/**
 * A MutableIntState is written through intValue, which avoids boxing the Int.
 */
internal fun setDownloadProgress(state: MutableIntState, value: Int) { state.intValue = value }

/**
 * Reads the holder's current value; null means no file is held.
 */
internal fun getDownloadedFile(state: MutableState<File?>): File? = state.value

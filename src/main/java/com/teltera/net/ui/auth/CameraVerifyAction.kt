/*
 * Wraps the camera-then-verify step as a no-argument function object, so it can be passed wherever
 * a () -> Unit is expected. Each call hands the view model, context, permission launcher and the
 * shared screen states to requestCameraThenVerify; the class itself holds no logic.
 */
package com.teltera.net.ui.auth

import android.content.Context
import androidx.compose.runtime.MutableState

/** 认证操作：先请求相机权限再开始认证 */
internal class CameraVerifyAction(
    private val viewModel: AuthViewModel,
    private val context: Context,
    private val cameraPermissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    private val realName: MutableState<String>,
    private val idCard: MutableState<String>,
    private val verifyHtml: MutableState<String?>,
    private val verifySubmitted: MutableState<String?>,
    private val showWebView: MutableState<Boolean>,
    private val pendingActionAfterPermission: MutableState<(() -> Unit)?>
) : () -> Unit {
    override fun invoke() {
        requestCameraThenVerify(viewModel, context, cameraPermissionLauncher, realName, idCard, verifyHtml, verifySubmitted, showWebView, pendingActionAfterPermission)
    }
}

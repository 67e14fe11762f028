/*
 * Renders the personal centre: a header with avatar, nickname, id and real-name status, a menu of
 * navigation entries, and a logout button, all driven by AuthViewModel's currentUser. Nickname
 * editing, logout confirmation and the avatar viewer are dialogs toggled by remembered flags. A
 * new avatar goes from the photo picker into a decoded Bitmap, then into FullScreenAvatarDialog,
 * where it is positioned under a round mask. cropCircleAvatar then draws the circle's square into
 * a 512-pixel bitmap, which is encoded to JPEG Base64 and uploaded. An effect waits for loading to
 * end before closing the viewer or showing the error.
 */
package com.teltera.net.ui.user

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.teltera.net.service.ChatForegroundService
import com.teltera.net.ui.auth.AuthUiState
import com.teltera.net.ui.auth.AuthViewModel
import kotlinx.coroutines.flow.first

/**
 * "我的" 页：头像（查看、更换）、昵称（修改）、实名状态，以及资料、生活照、动态、题库、钱包、设置入口和退出登录。
 */
@Composable
fun PersonalCenterScreen(
    onNavigateToAuth: () -> Unit,
    onNavigateToRealNameAuth: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToLifePhotos: () -> Unit = PersonalCenterScreenNoOpAction1,
    onNavigateToSettings: () -> Unit = PersonalCenterScreenNoOpAction2,
    onNavigateToWallet: () -> Unit = PersonalCenterScreenNoOpAction3,
    onNavigateToMyPosts: () -> Unit = PersonalCenterScreenNoOpAction4,
    onNavigateToMyQuestionSets: () -> Unit = PersonalCenterScreenNoOpAction5,
    authViewModel: AuthViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val currentUser = authViewModel.currentUser.collectAsState()
    val isLoading = authViewModel.isLoading.collectAsState()
    // These flags and the picked bitmap use plain remember. They are reset when the screen leaves
    // composition and are not kept across configuration changes.
    val showEditNicknameDialog = remember { mutableStateOf(false) }
    val newNickname = remember { mutableStateOf("") }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val showAvatarViewDialog = remember { mutableStateOf(false) }
    // The decoded picked picture. While it is non-null, the avatar dialog is in crop mode instead
    // of showing the current avatar.
    val pickedBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // Set to true right after the upload starts. The effect below watches it to learn when that
    // upload has ended.
    val savingAvatar = remember { mutableStateOf(false) }

    // Read again on entry, so a nickname, avatar or verification changed on another page shows on return.
    LaunchedEffect(Unit) { authViewModel.getCurrentUser() }

    // A cancelled pick returns null and keeps any earlier bitmap. If the stream cannot be opened
    // or decoded, the result is null through runCatching or decodeStream, and the dialog goes back
    // to the current avatar.
    val pickImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            pickedBitmap.value = runCatching {
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
        }
    }

    // The upload has set isLoading before this runs; the viewer closes once it is done, and stays
    // open with a message if it failed.
    LaunchedEffect(savingAvatar.value) {
        // The effect also runs for false, both initially and after it resets the flag itself, and
        // returns at once in those cases.
        if (!savingAvatar.value) return@LaunchedEffect
        // Suspends until isLoading reads false. first checks the current value too, so it resumes
        // at once if loading is already over.
        authViewModel.isLoading.first { !it }
        // Resetting the flag reruns this effect, which then stops at the guard above.
        savingAvatar.value = false
        val state = authViewModel.uiState.value
        // An Error state in uiState after loading ends is taken as a failed save. The picked
        // picture stays, so the user can try again.
        if (state is AuthUiState.Error) {
            Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
        } else {
            // On success the pick is dropped and the viewer closes. The header then shows whatever
            // avatar currentUser now holds.
            pickedBitmap.value = null
            showAvatarViewDialog.value = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
    ) {
        // A null user is the logged-out case: no picture, 未登录 as the name, and no id line.
        val user = currentUser.value
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary)
                .statusBarsPadding()
                .padding(horizontal = 20.dp, vertical = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The whole 72dp circle opens the avatar viewer through the handler built by
            // PersonalCenterScreenShowAvatarView.
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.3f))
                    .clickable(onClick = PersonalCenterScreenShowAvatarView(showAvatarViewDialog)),
                contentAlignment = Alignment.Center
            ) {
                // Without an avatar URL, a white person icon fills the circle instead.
                if (user?.avatar != null) {
                    AsyncImage(
                        model = user.avatar,
                        contentDescription = "头像",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Icon(Icons.Default.Person, contentDescription = "头像", tint = Color.White, modifier = Modifier.size(40.dp))
                }
            }
            Spacer(Modifier.width(16.dp))
            Column {
                // Both the name and the pencil icon sit in one clickable row, whose handler comes
                // from PersonalCenterScreenEditNickname.
                Row(
                    modifier = Modifier.clickable(onClick = PersonalCenterScreenEditNickname(currentUser, newNickname, showEditNicknameDialog)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        user?.nickname ?: "未登录",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Default.Edit, contentDescription = "修改昵称", tint = Color.White, modifier = Modifier.size(16.dp))
                }
                user?.let {
                    Text("ID: ${it.id}", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(6.dp))
                Surface(
                    // Verified users see their status; the others go to the verification form.
                    onClick = if (user?.realNameVerified == true) onNavigateToRealNameAuth else onNavigateToAuth,
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White.copy(alpha = 0.2f)
                ) { PersonalCenterScreenVerificationStatus(currentUser) }
            }
        }

        // The menu order here is the on-screen order. 实名认证 always goes to
        // onNavigateToRealNameAuth, unlike the status chip above, which picks a target by
        // verification state.
        Card(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            PersonalCenterMenuItem(Icons.Default.VerifiedUser, "实名认证", onNavigateToRealNameAuth)
            PersonalCenterMenuItem(Icons.Default.Person, "我的资料", onNavigateToProfile)
            PersonalCenterMenuItem(Icons.Default.PhotoLibrary, "生活照", onNavigateToLifePhotos)
            PersonalCenterMenuItem(Icons.Default.Article, "我的动态", onNavigateToMyPosts)
            PersonalCenterMenuItem(Icons.Default.Quiz, "我的题库", onNavigateToMyQuestionSets)
            PersonalCenterMenuItem(Icons.Default.AccountBalanceWallet, "我的钱包", onNavigateToWallet)
            PersonalCenterMenuItem(Icons.Default.Settings, "设置", onNavigateToSettings)
        }

        // Only opens the confirmation dialog. Nothing happens to the session until 确定 is pressed.
        OutlinedButton(
            onClick = { showLogoutDialog.value = true },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
        ) { Text("退出登录", color = MaterialTheme.colorScheme.error) }
        Spacer(Modifier.height(24.dp))
    }

    // The dialogs are composed after the Column, outside the scroll, and show while their flags
    // are true.
    if (showEditNicknameDialog.value) {
        AlertDialog(
            onDismissRequest = PersonalCenterScreenHideNicknameDialog(showEditNicknameDialog),
            title = { Text("修改昵称") },
            text = {
                OutlinedTextField(
                    value = newNickname.value,
                    onValueChange = PersonalCenterScreenNicknameChange(newNickname),
                    label = { Text("昵称") },
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(onClick = PersonalCenterScreenSaveNickname(authViewModel, newNickname, showEditNicknameDialog)) { Text("保存") }
            },
            dismissButton = {
                TextButton(onClick = PersonalCenterScreenHideNicknameDialog(showEditNicknameDialog)) { Text("取消") }
            }
        )
    }

    if (showLogoutDialog.value) {
        AlertDialog(
            onDismissRequest = PersonalCenterScreenHideLogoutDialog(showLogoutDialog),
            title = { Text("退出登录") },
            text = { Text("确定要退出登录吗？") },
            confirmButton = {
                // Login started the chat service; logging out stops it before going to login.
                TextButton(onClick = PersonalCenterScreenLogoutAction(authViewModel, showLogoutDialog) {
                    ChatForegroundService.stopService(context)
                    onNavigateToLogin()
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = PersonalCenterScreenHideLogoutDialog(showLogoutDialog)) { Text("取消") } }
        )
    }

    // While the viewer is open, its props come straight from this screen's state, so a decoded
    // pick switches it to crop mode at once.
    if (showAvatarViewDialog.value) {
        // The spinner shows only when loading comes from this avatar save, so other auth loads do
        // not disable the save button. Encoding runs on the calling thread before the upload
        // starts, and then savingAvatar arms the waiting effect.
        FullScreenAvatarDialog(
            avatarUrl = currentUser.value?.avatar,
            pickedBitmap = pickedBitmap.value,
            isLoading = isLoading.value && savingAvatar.value,
            onPick = PersonalCenterScreenPickImage(pickImageLauncher),
            onDismiss = {
                pickedBitmap.value = null
                showAvatarViewDialog.value = false
            },
            onSave = { cropped ->
                authViewModel.uploadAvatarAndUpdate(encodeJpegBase64(cropped, 512))
                savingAvatar.value = true
            }
        )
    }
}

/**
 * clickable comes before padding, so the whole padded row is the tap target.
 */
@Composable
private fun PersonalCenterMenuItem(icon: ImageVector, title: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(16.dp))
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Full-screen avatar: shows the current avatar with "更换头像"; once a picture is picked, it is
 * moved and zoomed under a round mask, and the check icon saves the part inside the circle.
 */
@Composable
internal fun FullScreenAvatarDialog(
    avatarUrl: String?,
    pickedBitmap: Bitmap?,
    isLoading: Boolean,
    onPick: () -> Unit,
    onDismiss: () -> Unit,
    onSave: (Bitmap) -> Unit = FullScreenAvatarBitmapReceiver
) {
    // All transform state is keyed on pickedBitmap, so a new picture resets zoom, offsets and the
    // known view size.
    val scale = remember(pickedBitmap) { mutableFloatStateOf(1f) }
    val offsetX = remember(pickedBitmap) { mutableFloatStateOf(0f) }
    val offsetY = remember(pickedBitmap) { mutableFloatStateOf(0f) }
    // Width and height reported through onScreenSizeReady. It stays at (0, 0) until then, which
    // keeps the save click from doing anything.
    val viewSize = remember(pickedBitmap) { mutableStateOf(0f to 0f) }
    // usePlatformDefaultWidth = false lets the black viewer cover the full screen width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            if (pickedBitmap != null) {
                ZoomableAvatarImage(
                    pickedBitmap, scale, offsetX, offsetY,
                    onScreenSizeReady = { w, h -> viewSize.value = w to h }
                )
            } else {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = "头像大图",
                    modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                    contentScale = ContentScale.FillWidth
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "关闭", tint = Color.White) }
                if (pickedBitmap != null) {
                    IconButton(
                        onClick = {
                            val (w, h) = viewSize.value
                            if (w > 0f && h > 0f) {
                                onSave(
                                    cropCircleAvatar(
                                        pickedBitmap, w, h, avatarCropRadius(w, h),
                                        scale.floatValue, offsetX.floatValue, offsetY.floatValue
                                    )
                                )
                            }
                        },
                        enabled = !isLoading
                    ) { FullScreenAvatarSaveContent(isLoading) }
                } else {
                    // Without a picked picture, this starts the picker. The chosen image returns
                    // through pickedBitmap.
                    TextButton(onClick = onPick) { Text("更换头像", color = Color.White) }
                }
            }
        }
    }
}

/** The picked picture under the round mask: drag to move, pinch or double-tap to zoom. */
@Composable
private fun ZoomableAvatarImage(
    bitmap: Bitmap,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    onScaleChange: (Float) -> Unit = {},
    onOffsetChange: (Float, Float) -> Unit = FullScreenAvatarNoOpFloats,
    onScreenSizeReady: (Float, Float) -> Unit = FullScreenAvatarNoOpFloats
) {
    // isMaskReady goes to FullScreenAvatarReadyHandler. Nothing is drawn on the Canvas while it is
    // false.
    val isMaskReady = remember(bitmap) { mutableStateOf(false) }
    val initScale = remember(bitmap) { mutableFloatStateOf(1f) }
    val screen = remember(bitmap) { mutableStateOf(0f to 0f) }
    val onTransformChange = FullScreenAvatarScaleOffsetChange(onScaleChange, onOffsetChange)
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { size ->
                if (!isMaskReady.value && size.width > 0 && size.height > 0) {
                    // Initialisation runs only at the first non-zero size while the mask is not
                    // ready, so later resizes do not reset the transform.
                    screen.value = size.width.toFloat() to size.height.toFloat()
                    initializeZoomableImage(
                        bitmap, size.width.toFloat(), size.height.toFloat(), onTransformChange,
                        FullScreenAvatarReadyHandler(onScreenSizeReady, isMaskReady), scale, offsetX, offsetY
                    )
                    // The scale right after initialisation becomes the base value. Pinching can
                    // shrink to half of it, and double-tap receives it as well.
                    initScale.floatValue = scale.floatValue
                }
            }
            .pointerInput(bitmap) { detectZoomAndDrag(initScale.floatValue / 2f, 5f, onTransformChange, scale, offsetX, offsetY) }
            .pointerInput(bitmap) {
                // Both gesture blocks are keyed on the bitmap. They restart only for a new
                // picture, and they read their arguments when the block starts.
                detectDoubleTapZoom(5f, initScale.floatValue, screen.value.first, screen.value.second, onTransformChange, scale, offsetX, offsetY)
            }
    ) {
        if (isMaskReady.value) {
            // The radius comes from the Canvas draw size, using the same formula as the crop.
            ZoomableImageMaskDrawer(bitmap, avatarCropRadius(size.width, size.height), offsetX, offsetY, scale)(this)
        }
    }
}

/**
 * The mask radius is 40% of the shorter side. For example, a 1080×2340 view gives 432 px, which is
 * an 864-pixel circle.
 */
internal fun avatarCropRadius(width: Float, height: Float): Float = minOf(width, height) * 0.4f

/**
 * The square around the mask circle (centre of a [width]×[height] view, [radius]) of a bitmap drawn
 * at ([offsetX], [offsetY]) with [scale], as a [outSize]-pixel bitmap.
 */
internal fun cropCircleAvatar(
    bitmap: Bitmap, width: Float, height: Float, radius: Float,
    scale: Float, offsetX: Float, offsetY: Float, outSize: Int = 512
): Bitmap {
    // The new bitmap starts fully transparent, so any area the picture does not cover stays
    // transparent.
    val out = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(out)
    // k maps the square of side 2·radius onto outSize pixels. For example, radius 432 and outSize
    // 512 give k = 512/864 ≈ 0.593.
    val k = outSize / (2f * radius)
    canvas.scale(k, k)
    // The operations compose so that a bitmap pixel p lands at k·(scale·p + offset + radius −
    // centre). The circle's left edge (centre − radius) maps to 0 and its right edge to outSize.
    // For example, with width 1080 and radius 432, screen x 108 to 972 becomes 0 to 512.
    canvas.translate(radius - width / 2f + offsetX, radius - height / 2f + offsetY)
    canvas.scale(scale, scale)
    // FILTER_BITMAP_FLAG smooths the combined scaling instead of picking the nearest pixel.
    canvas.drawBitmap(bitmap, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
    return out
}

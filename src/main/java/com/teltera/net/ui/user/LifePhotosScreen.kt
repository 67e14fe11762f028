package com.teltera.net.ui.user

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

/** At most this many life photos per user (ProfileViewModel.uploadLifePhotos keeps the first 6). */
private const val MAX_LIFE_PHOTOS = 6

/**
 * 生活照：已上传的照片（可删除、可查看）和新选的照片（可移除），上传后加入资料。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LifePhotosScreen(
    onBack: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val currentUser = viewModel.currentUser.collectAsState()
    val isUploading = viewModel.isUploading.collectAsState()
    val uploadError = viewModel.uploadError.collectAsState()
    val uploadSuccess = viewModel.uploadSuccess.collectAsState()
    val selectedImages = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val viewingUrl = remember { mutableStateOf<String?>(null) }
    val readError = remember { mutableStateOf<String?>(null) }
    val uploaded = currentUser.value?.lifePhotos ?: emptyList()
    val freeSlots = MAX_LIFE_PHOTOS - uploaded.size

    // The picker allows 6; what does not fit beside the uploaded photos is not kept, so no
    // picked photo is dropped silently on upload.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(MAX_LIFE_PHOTOS)
    ) { uris -> selectedImages.value = (selectedImages.value + uris).distinct().take(maxOf(freeSlots, 0)) }

    LaunchedEffect(Unit) { viewModel.loadCurrentUser() }

    LaunchedEffect(uploadSuccess.value) {
        if (uploadSuccess.value) {
            selectedImages.value = emptyList()
            viewModel.clearUploadState()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("生活照") },
                navigationIcon = { LifePhotosBackButton(onBack)() }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                "已上传 ${uploaded.size}/$MAX_LIFE_PHOTOS 张",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            val allImages = uploaded.map { LifePhotoItem.Uploaded(it) } + selectedImages.value.map { LifePhotoItem.Selected(it) }
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = LifePhotosGridContent(
                    allImages,
                    onDeleteUploaded = DeleteLifePhotoAction(viewModel),
                    onViewImage = { viewingUrl.value = it },
                    onRemoveSelected = RemoveSelectedImageAction(selectedImages)
                )
            )
            uploadError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            readError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(
                    onClick = PickImageAction(launcher),
                    enabled = freeSlots - selectedImages.value.size > 0 && !isUploading.value,
                    modifier = Modifier.weight(1f)
                ) {
                    Icon(Icons.Default.AddPhotoAlternate, contentDescription = null, modifier = Modifier.size(18.dp))
                    Text("选择照片")
                }
                Button(
                    onClick = {
                        val uris = selectedImages.value
                        readError.value = null
                        scope.launch {
                            val images = withContext(Dispatchers.IO) { uris.map { readImageAsBase64(context, it) } }
                            if (images.any { it == null }) {
                                readError.value = "有照片无法读取，请移除后重试"
                            } else {
                                viewModel.uploadLifePhotos(images.filterNotNull())
                            }
                        }
                    },
                    enabled = selectedImages.value.isNotEmpty() && !isUploading.value,
                    modifier = Modifier.weight(1f)
                ) { UploadButtonLabel(isUploading.value) }
            }
        }
    }

    viewingUrl.value?.let { url ->
        Dialog(onDismissRequest = { viewingUrl.value = null }) {
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().clickable { viewingUrl.value = null },
                contentScale = ContentScale.Fit
            )
        }
    }
}

/** One grid cell: an uploaded photo (tap to view) or a picked one, with a remove button. */
@Composable
fun LifePhotoItem(
    url: String? = null,
    imageUri: Uri? = null,
    isUploaded: Boolean,
    onDelete: () -> Unit,
    onClick: (() -> Unit)?
) {
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    ) {
        AsyncImage(
            model = url ?: imageUri,
            contentDescription = if (isUploaded) "生活照" else "待上传照片",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        if (!isUploaded) {
            Text(
                "待上传",
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.align(Alignment.BottomStart).background(Color.Black.copy(alpha = 0.5f)).padding(4.dp)
            )
        }
        IconButton(
            onClick = onDelete,
            modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(24.dp).clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.5f))
        ) {
            Icon(Icons.Default.Close, contentDescription = "删除", tint = Color.White, modifier = Modifier.size(16.dp))
        }
    }
}

internal fun removeSelectedImage(selectedImages: MutableState<List<Uri>>, uri: Uri) {
    selectedImages.value = selectedImages.value - uri
}

/** Reads a picked image as JPEG in base64 (at most 1280 px on the long side), or null if unreadable. */
internal fun readImageAsBase64(context: Context, uri: Uri): String? = try {
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }?.let { encodeJpegBase64(it, 1280) }
} catch (e: Exception) {
    null
}

/** JPEG in base64 (no line breaks), scaled down to at most [maxSide] pixels on the long side. */
internal fun encodeJpegBase64(bitmap: Bitmap, maxSide: Int): String {
    val longSide = maxOf(bitmap.width, bitmap.height)
    val scaled = if (longSide > maxSide) {
        Bitmap.createScaledBitmap(bitmap, bitmap.width * maxSide / longSide, bitmap.height * maxSide / longSide, true)
    } else bitmap
    val out = ByteArrayOutputStream()
    scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}

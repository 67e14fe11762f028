/*
 * Builds a Compose screen for writing a post as an ordered list of editor items, where each item
 * is a text block or an image. Images from the system photo picker are downsampled,
 * JPEG-compressed and Base64-encoded off the main thread. They wait in a confirmation dialog and
 * are then spliced into the editor list, each one followed by a fresh empty text item. The
 * formatting buttons go through applyRichTextFormat, which rewrites the rich text of the focused
 * text item, or of a fallback item. Publishing flattens the list through extractFromEditorItems
 * into one string with [IMG:n] placeholders plus the Base64 list; the view model's uiState then
 * drives a reset on success or a toast on error.
 */
package com.teltera.net.ui.post

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.ui.auth.AuthViewModel
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All editor state lives in remember-backed values owned by this composable. Every edit assigns a
 * new list instead of mutating the old one, because mutableStateOf only sees a change when the
 * reference or its contents differ. The screen loads the current user once, and shows a dialog
 * that offers onNavigateToAuth when a loaded user is not real-name verified.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishPostScreen(
    onBack: () -> Unit,
    onPublishSuccess: () -> Unit,
    onNavigateToAuth: () -> Unit = {},
    viewModel: PostViewModel = hiltViewModel(),
    authViewModel: AuthViewModel = hiltViewModel()
) {
    // Starts with one empty text item so there is always a field to type into. Each image insert
    // also adds a TextItem after the image, so text can always follow any image.
    var editorItemsState by remember { mutableStateOf(listOf<EditorItem>(EditorItem.TextItem())) }
    var showEmojiPickerState by remember { mutableStateOf(false) }
    var showImagePickerState by remember { mutableStateOf(false) }
    // Images decoded from the latest pick wait here until the dialog confirms or cancels. They do
    // not enter editorItemsState before onConfirm.
    var selectedTempImagesState by remember { mutableStateOf(listOf<TempImageItem>()) }
    // Index into editorItemsState of the text field that last gained focus, where -1 means none.
    // It decides which field carries focusRequester, where emojis are inserted, and which item the
    // format buttons target.
    var currentFocusIndexState by remember { mutableIntStateOf(-1) }
    
    val uiState by viewModel.uiState.collectAsState()
    val currentUser by authViewModel.currentUser.collectAsState()
    // Set only by the effect keyed on currentUser and cleared by either dialog button or a
    // dismissal.
    var showAuthDialogState by remember { mutableStateOf(false) }
    
    val context = LocalContext.current
    val listState = rememberLazyListState()
    val keyboardController = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()
    // One requester shared by the whole list; only the field at currentFocusIndexState attaches
    // it.
    val focusRequester = remember { FocusRequester() }
    
    // uris is empty when the user cancels the picker, and then nothing else runs.
    val pickMultipleImagesLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia()
    ) { uris ->
        if (uris.isNotEmpty()) scope.launch {
            val tempImages = mutableListOf<TempImageItem>()
            
            // 只取剩余的名额：编辑器里最多 9 张图片
            val picked = uris.take((9 - editorItemsState.count { it is EditorItem.ImageItem }).coerceAtLeast(0))
            // The content-resolver reads and bitmap decoding run on Dispatchers.IO. tempImages is
            // written only inside this block and read after withContext returns, so the list is
            // never touched from two places at once.
            withContext(Dispatchers.IO) { picked.forEach { uri ->
                try {
                    // 先只读取图片尺寸
                    val inputStream = context.contentResolver.openInputStream(uri)
                    // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight
                    // without allocating pixels. Because it consumes the stream, a second stream
                    // is opened for the real decode.
                    val options = BitmapFactory.Options().apply {
                        inJustDecodeBounds = true
                    }
                    BitmapFactory.decodeStream(inputStream, null, options)
                    inputStream?.close()
                    
                    // 超过 1024 像素时按比例降采样
                    val maxSize = 1024
                    // The larger of the two ratios is used so that both sides shrink. Example:
                    // 4000x3000 gives ceil(3.91)=4 and ceil(2.93)=3, so the scale is 4 and the
                    // result is about 1000x750. An 800x600 image keeps scale 1.
                    val scale = if (options.outWidth > maxSize || options.outHeight > maxSize) {
                        maxOf(
                            kotlin.math.ceil(options.outWidth / maxSize.toDouble()).toInt(),
                            kotlin.math.ceil(options.outHeight / maxSize.toDouble()).toInt()
                        )
                    } else 1
                    
                    // The same options object is reused. inJustDecodeBounds must go back to false,
                    // or the second decode would again return no bitmap.
                    options.apply {
                        inJustDecodeBounds = false
                        inSampleSize = scale
                    }
                    
                    val newInputStream = context.contentResolver.openInputStream(uri)
                    // decodeStream returns null for data it cannot decode, and the let below then
                    // skips that image without adding anything.
                    val bitmap = BitmapFactory.decodeStream(newInputStream, null, options)
                    newInputStream?.close()
                    
                    bitmap?.let {
                        // 压缩为 JPEG 并转为 Base64
                        val outputStream = ByteArrayOutputStream()
                        // Quality 70 on a 0 to 100 scale trades size for fidelity. The bitmap
                        // itself stays uncompressed in memory for previews.
                        it.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
                        // Base64.DEFAULT wraps its output with line breaks. This string is what
                        // extractFromEditorItems later hands to the view model.
                        val base64Image = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
                        
                        // Each TempImageItem keeps the source uri, the decoded bitmap for display,
                        // and the Base64 text for publishing.
                        tempImages.add(TempImageItem(uri, it, base64Image))
                    }
                } catch (e: Exception) {
                    // A failure on one URI, such as an unreadable stream, is printed and that
                    // image is dropped, while the remaining URIs are still processed.
                    e.printStackTrace()
                }
            } }
            
            // This runs after withContext resumes on the composition scope, so the state writes
            // happen there rather than on the IO thread.
            selectedTempImagesState = tempImages
            // The dialog condition below also requires a non-empty list, so a pick where every
            // decode failed shows nothing.
            showImagePickerState = true
        }
    }
    
    // Reruns on each new uiState value. On success it refreshes, navigates through
    // onPublishSuccess, and asks the view model to reset before clearing the local editor. On
    // error it shows the message once as a toast and then asks for a reset.
    LaunchedEffect(uiState) {
        when (uiState) {
            is PostUiState.PublishSuccess -> {
                viewModel.refresh()
                onPublishSuccess()
                // 重置编辑器状态
                viewModel.resetUiState()
                // Returns the editor to its initial single empty text item, so a reused screen
                // starts blank.
                editorItemsState = listOf(EditorItem.TextItem())
                showEmojiPickerState = false
                showImagePickerState = false
                selectedTempImagesState = emptyList()
                currentFocusIndexState = -1
            }
            is PostUiState.Error -> {
                // The cast is needed because uiState is a delegated property, so the is-check
                // above cannot smart-cast it.
                Toast.makeText(context, (uiState as PostUiState.Error).message, Toast.LENGTH_SHORT).show()
                viewModel.resetUiState()
            }
            else -> {}
        }
    }
    
    // 加载当前用户
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once each time this screen enters composition. The result
        // arrives through currentUser.
        authViewModel.getCurrentUser()
    }
    
    // 已登录但未实名时弹出认证对话框
    LaunchedEffect(currentUser) {
        // currentUser is a delegated property, so Kotlin will not smart-cast it after the null
        // check; that is why !! follows the check. A null user never opens the dialog.
        if (currentUser != null && !currentUser!!.realNameVerified) {
            showAuthDialogState = true
        }
    }
    
    // 默认聚焦第一项
    LaunchedEffect(Unit) {
        // Runs once on entry, so the first text field gets focusRequester and index 0 becomes the
        // default target for formatting and emojis.
        currentFocusIndexState = 0
    }
    
    // The publish action reads editorItemsState at click time, flattens it with
    // extractFromEditorItems and passes the text and the Base64 list to publishPostWithUpload. The
    // outcome comes back through uiState and is handled by the effect above.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("") },
                navigationIcon = {
                    TextButton(onClick = onBack) {
                        Text("")
                    }
                },
                actions = {
                    TextButton(
                        onClick = {
                            val (content, images) = extractFromEditorItems(editorItemsState)
                            // 图片是 Base64，先上传换成地址再发布
                            viewModel.publishPostWithUpload(content, images)
                        }
                    ) {
                        Text("")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
                .imePadding(),
            verticalArrangement = Arrangement.Top
        ) {
            // 文本编辑区域
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp))
                    .padding(12.dp),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // No keys are given, so items are tracked by position. The index captured in each
                // lambda is the position at the last composition.
                itemsIndexed(editorItemsState) { index, item ->
                    when (item) {
                        is EditorItem.TextItem -> {
                            // The field edits textFieldValue directly. Each change builds a new
                            // TextItem whose richText comes from shiftStylesForEdit, given the old
                            // rich text and the new string, while the typed selection is kept as
                            // is. Gaining focus records this index, which also moves
                            // focusRequester here on the next recomposition.
                            OutlinedTextField(
                                value = item.textFieldValue,
                                onValueChange = { newValue ->
                                    editorItemsState = editorItemsState.toMutableList().also {
                                        // The text of richText is replaced and its style ranges
                                        // move with the edit.
                                        it[index] = EditorItem.TextItem(
                                            richText = shiftStylesForEdit(item.richText, newValue.text),
                                            textFieldValue = newValue
                                        )
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .then(
                                        if (index == currentFocusIndexState) Modifier.focusRequester(focusRequester)
                                        else Modifier
                                    )
                                    .onFocusChanged { if (it.isFocused) currentFocusIndexState = index }
                            )
                        }
                        is EditorItem.ImageItem -> {
                            // The bitmap is shown at full width. The matching Base64 text stays on
                            // the item for publishing.
                            Image(
                                bitmap = item.bitmap.asImageBitmap(),
                                contentDescription = null,
                                contentScale = ContentScale.FillWidth,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(12.dp))
            
            // 字符计数 + 功能按钮行
            val totalChars = editorItemsState.sumOf { 
                // Only text items count, and images add 0. Example: "hi", an image and "abc" give
                // 5.
                when (it) {
                    is EditorItem.TextItem -> it.richText.text.length
                    else -> 0
                }
            }
            // Only the colour reacts once the total reaches 10000.
            Text(
                text = "$totalChars/10000",
                color = if (totalChars >= 10000) 
                    MaterialTheme.colorScheme.error 
                else 
                    MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.align(Alignment.End)
            )
            
            Spacer(modifier = Modifier.height(4.dp))
            
            // 底部功能按钮
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Recomputed from the list on each recomposition, so it covers images added
                // through the dialog.
                val imageCount = editorItemsState.count { it is EditorItem.ImageItem }
                // Hides the keyboard and closes the emoji picker before the system picker opens.
                // The count check repeats the enabled condition so that a click cannot launch at
                // 9.
                OutlinedButton(
                    onClick = { 
                        keyboardController?.hide()
                        showEmojiPickerState = false
                        if (imageCount < 9) {
                            // Limits the picker to images. The launcher callback then trims the
                            // result to the slots that remain.
                            pickMultipleImagesLauncher.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = imageCount < 9
                ) {
                    // Shows the image count against the limit of 9.
                    Text("$imageCount/9")
                }
                
                // Toggles the emoji panel and hides the keyboard so the panel is not covered.
                OutlinedButton(
                    onClick = {
                        keyboardController?.hide()
                        showEmojiPickerState = !showEmojiPickerState
                    },
                    modifier = Modifier.weight(1f)
                ) {
                    Text("")
                }
            }
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // 富文本格式按钮
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Each format button passes a different transform with the current focus index.
                // The returned list replaces the editor state; when no target exists the same list
                // comes back and nothing changes.
                OutlinedButton(
                    onClick = {
                        editorItemsState = applyRichTextFormat(editorItemsState, currentFocusIndexState, scope, listState, ::toggleBold)
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    Text("")
                }
                // Same path as bold, with toggleItalic as the transform.
                OutlinedButton(
                    onClick = {
                        editorItemsState = applyRichTextFormat(editorItemsState, currentFocusIndexState, scope, listState, ::toggleItalic)
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    Text("")
                }
                // Same path, with toggleUnderline.
                OutlinedButton(
                    onClick = {
                        editorItemsState = applyRichTextFormat(editorItemsState, currentFocusIndexState, scope, listState, ::toggleUnderline)
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    Text("")
                }
                // Same path, with toggleStrikethrough.
                OutlinedButton(
                    onClick = {
                        editorItemsState = applyRichTextFormat(editorItemsState, currentFocusIndexState, scope, listState, ::toggleStrikethrough)
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    Text("")
                }
                // Same path, with toggleHeading.
                OutlinedButton(
                    onClick = {
                        editorItemsState = applyRichTextFormat(editorItemsState, currentFocusIndexState, scope, listState, ::toggleHeading)
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    Text("")
                }
                // Same path, with clearFormatting applied to the current selection.
                OutlinedButton(
                    onClick = {
                        editorItemsState = applyRichTextFormat(editorItemsState, currentFocusIndexState, scope, listState, ::clearFormatting)
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    Text("")
                }
            }
            
            // 表情选择器
            if (showEmojiPickerState) {
                Spacer(modifier = Modifier.height(8.dp))
                Card(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Emojis go into the text item at currentFocusIndexState. When that index
                    // holds an image or is out of range, getOrNull and the type check make the
                    // selection do nothing.
                    EmojiPicker(
                        onEmojiSelected = { emoji ->
                            // 在当前焦点文本项的光标处插入表情
                            val index = currentFocusIndexState
                            val item = editorItemsState.getOrNull(index)
                            if (item is EditorItem.TextItem) {
                                // min and max order the selection, because a backwards selection
                                // has start greater than end.
                                val selection = item.textFieldValue.selection
                                // replaceRange replaces the selected text, or inserts at the
                                // cursor when the selection is collapsed. Example: "abcdef" with
                                // selection (4,2) becomes "ab" + emoji + "ef".
                                val newText = item.textFieldValue.text.replaceRange(selection.min, selection.max, emoji)
                                editorItemsState = editorItemsState.toMutableList().also {
                                    // The cursor lands right after the emoji. emoji.length counts
                                    // UTF-16 units, so a two-unit emoji moves it by 2.
                                    it[index] = EditorItem.TextItem(
                                        richText = shiftStylesForEdit(item.richText, newText),
                                        textFieldValue = TextFieldValue(newText, TextRange(selection.min + emoji.length))
                                    )
                                }
                                scope.launch {
                                    // Brings the edited item into view, because the panel takes
                                    // space below the list.
                                    listState.animateScrollToItem(index)
                                }
                            }
                        },
                        onClose = {
                            showEmojiPickerState = false
                            keyboardController?.show()
                        }
                    )
                }
            }
            
            
            // Shows the error inline for as long as uiState stays an Error, alongside the toast
            // from the effect.
            if (uiState is PostUiState.Error) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = (uiState as PostUiState.Error).message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
    
    // 图片选择确认对话框
    if (showImagePickerState && selectedTempImagesState.isNotEmpty()) {
        // Tile removals edit only the staged list. Removing the last tile also clears the flag, so
        // the dialog closes.
        ImagePickerDialog(
            images = selectedTempImagesState,
            onRemoveImage = { index ->
                val newList = selectedTempImagesState.toMutableList()
                newList.removeAt(index)
                selectedTempImagesState = newList
                
                // 如果删除后没有图片了，关闭对话框
                if (newList.isEmpty()) {
                    showImagePickerState = false
                }
            },
            onConfirm = {
                // 将图片插入到编辑器中最后一个文本项之后
                val updatedItems = editorItemsState.toMutableList()
                val targetIndex = updatedItems.indexOfLast { it is EditorItem.TextItem }
                if (targetIndex >= 0) {
                    // Images go right after the last TextItem, each one followed by a new empty
                    // TextItem. Example: [T0, Img, T1] with picks A and B gives [T0, Img, T1, A,
                    // T, B, T]. Any items after that last TextItem stay after the inserted block.
                    var currentIndex = targetIndex
                    // The staged images are inserted in their dialog order, which matches the
                    // numbered badges.
                    selectedTempImagesState.forEach { tempImage ->
                        // 插入图片
                        updatedItems.add(currentIndex + 1, EditorItem.ImageItem(tempImage.bitmap, tempImage.base64))
                        // Each image and its trailing text item advance currentIndex by two in
                        // total, so the next image goes after the new empty text.
                        currentIndex++
                        // 在图片后添加一个TextItem
                        updatedItems.add(currentIndex + 1, EditorItem.TextItem())
                        // This second step points currentIndex at the empty TextItem that was just
                        // added.
                        currentIndex++
                    }
                }
                
                editorItemsState = updatedItems
                selectedTempImagesState = emptyList()
                showImagePickerState = false
                
                // 滚动到底部
                scope.launch {
                    // Scrolls toward the end so the newly inserted images are visible.
                    listState.scrollToItem(updatedItems.size)
                }
            },
            onCancel = {
                selectedTempImagesState = emptyList()
                showImagePickerState = false
            }
        )
    }
    
    // 实名认证对话框
    if (showAuthDialogState && currentUser?.realNameVerified != true) {
        // realNameVerified != true also holds for a null user. The dialog closes by itself once
        // the user turns out to be verified, even while the flag is still set.
        AlertDialog(
            onDismissRequest = { showAuthDialogState = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showAuthDialogState = false
                        onNavigateToAuth()
                    }
                ) {
                    Text("")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showAuthDialogState = false
                    }
                ) {
                    Text("")
                }
            },
            title = { Text("") },
            text = { Text("") }
        )
    }
}

/**
 * ImagePickerDialog is stateless: it shows the staged images in a grid and reports taps by
 * position through onRemoveImage. Back press and outside taps both map to onCancel, and confirm is
 * enabled only while images remain.
 */
@Composable
fun ImagePickerDialog(
    images: List<TempImageItem>,
    onRemoveImage: (Int) -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp)
        ) {
            Column(
                modifier = Modifier.wrapContentHeight().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // 标题
                Text(
                    text = "选择图片",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                
                // 提示信息
                Text(
                    text = "点击图片可移除",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                
                // 图片网格
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(100.dp),
                    modifier = Modifier
                        .wrapContentSize()
                ) {
                    // Tiles are addressed by position. After a removal, later tiles shift down and
                    // their number badges change with them.
                    items(images.size) { index ->
                        val tempImage = images[index]
                        // Tapping anywhere on a tile removes it, so the hint text above refers to
                        // the whole 100dp square.
                        Box(
                            modifier = Modifier
                                .size(100.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .border(
                                    width = 2.dp,
                                    color = MaterialTheme.colorScheme.primary,
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                                .clickable { onRemoveImage(index) } // 点击移除
                        ) {
                            // Crop fills the square tile whatever the image's aspect ratio.
                            Image(
                                bitmap = tempImage.bitmap.asImageBitmap(),
                                contentDescription = "图片 ${index + 1}",
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.fillMaxSize()
                            )
                            
                            // 序号标记
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .padding(4.dp)
                                    .size(24.dp)
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.primary),
                                contentAlignment = Alignment.Center
                            ) {
                                // The badge is the 1-based position, which is also the order of
                                // insertion into the editor.
                                Text(
                                    text = "${index + 1}",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onPrimary,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            
                            // 删除图标
                            Text(
                                text = "",
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(4.dp)
                                    .background(
                                        MaterialTheme.colorScheme.error.copy(alpha = 0.6f),
                                        CircleShape
                                    )
                            )
                        }
                    }
                }
                
                // 已选择数量
                Text(
                    text = "已选择 ${images.size} 张图片 (最多9张)",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                
                // 确认按钮
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = images.isNotEmpty()
                ) {
                    Text("")
                }
                
                // 取消按钮
                TextButton(
                    onClick = onCancel,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("")
                }
            }
        }
    }
}

// 辅助函数：应用富文本格式
internal fun applyRichTextFormat(
    editorItems: List<EditorItem>,
    currentFocusIndex: Int,
    scope: CoroutineScope,
    listState: LazyListState,
    formatFunc: (RichTextContent, TextRange) -> RichTextContent
): List<EditorItem> {
    // Picks which text item to format: the focus index when it is non-negative, otherwise a
    // fallback. Then it applies formatFunc to that item's selection and returns a new list. Any
    // scroll is launched in the given scope, so the call itself returns at once.
    var targetIndex = currentFocusIndex
    
    // 如果焦点索引无效，找最后一个有选择文本的TextItem，或者最后一个非空的TextItem
    if (targetIndex < 0) {
        // First fallback: the last TextItem whose selection is not collapsed.
        targetIndex = editorItems.indexOfLast { item ->
            item is EditorItem.TextItem && item.textFieldValue.selection.start != item.textFieldValue.selection.end
        }
        if (targetIndex < 0) {
            // Second fallback: the last TextItem with any text. Example: [T"ab" with cursor at 0,
            // Img, T""] fails the first search and picks index 0. If both searches fail,
            // targetIndex stays -1 and the list is returned unchanged.
            targetIndex = editorItems.indexOfLast { item ->
                item is EditorItem.TextItem && item.richText.text.isNotEmpty()
            }
        }
    }
    
    Log.d("PublishPostScreen", "applyRichTextFormat: targetIndex=$targetIndex, currentFocusIndex=$currentFocusIndex")
    
    if (targetIndex >= 0) {
        val mutableItems = editorItems.toMutableList()
        // The fallback searches only return positions of TextItems, while a non-negative focus
        // index is used as given.
        val currentItem = mutableItems[targetIndex] as EditorItem.TextItem
        
        val selection = currentItem.textFieldValue.selection
        Log.d("PublishPostScreen", "Before format - Selection: start=${selection.start}, end=${selection.end}, text length=${currentItem.richText.text.length}, boldRanges: ${currentItem.richText.boldRanges}")
        
        // formatFunc receives the raw selection, so start may be greater than end for a backwards
        // selection.
        val newRichText = formatFunc(currentItem.richText, selection)
        
        Log.d("PublishPostScreen", "After format - boldRanges: ${newRichText.boldRanges}")
        
        // textFieldValue is rebuilt from the formatted text with the old selection, so the same
        // range stays selected after formatting.
        mutableItems[targetIndex] = EditorItem.TextItem(
            richText = newRichText,
            textFieldValue = TextFieldValue(newRichText.text, currentItem.textFieldValue.selection)
        )
        
        // 滚动到被格式化的项
        scope.launch {
            // Brings the formatted item into view.
            listState.animateScrollToItem(targetIndex)
        }
        
        // toList hands the caller a new list, and assigning it to state is what triggers
        // recomposition.
        return mutableItems.toList()
    } else {
        Log.d("PublishPostScreen", "No valid target index, returning unchanged")
        // Returning the same list makes the caller's state assignment a no-op.
        return editorItems
    }
}

/**
 * Flattens the editor for publishing. Images become [IMG:n] placeholders, where n indexes the
 * returned Base64 list. Non-blank text items become toMarkdown output, trimmed. Parts are joined
 * with newlines in document order. Example: [T"hi", ImgA, T"", ImgB] gives toMarkdown("hi"), then
 * "[IMG:0]" and "[IMG:1]", with the list [A, B].
 */
fun extractFromEditorItems(items: List<EditorItem>): Pair<String, List<String>> {
    val contentParts = mutableListOf<String>()
    val base64Images = mutableListOf<String>()
    
    Log.d("extractFromEditorItems", "Processing ${items.size} items")
    
    items.forEach { item ->
        when (item) {
            is EditorItem.ImageItem -> {
                base64Images.add(item.base64)
                // After the add, size - 1 is the index of the image just stored, so placeholders
                // count from 0 in document order.
                contentParts.add("[IMG:${base64Images.size - 1}]")
            }
            is EditorItem.TextItem -> {
                // Blank blocks are dropped, including the empty text items added after each image,
                // so they leave no empty lines.
                if (item.richText.text.isNotBlank()) {
                    Log.d("extractFromEditorItems", "TextItem with text: '${item.richText.text}'")
                    Log.d("extractFromEditorItems", "Bold ranges: ${item.richText.boldRanges}")
                    
                    // trim removes leading and trailing whitespace, so spacing at a block's edges
                    // is not kept in the output.
                    val markdown = toMarkdown(item.richText).trim()
                    Log.d("extractFromEditorItems", "Markdown result: '$markdown'")
                    contentParts.add(markdown)
                }
            }
        }
    }
    
    // A single newline separates every part, including placeholders, so each image sits on its own
    // line.
    val finalContent = contentParts.joinToString("\n")
    Log.d("extractFromEditorItems", "Final content: '$finalContent'")
    
    // The first value is the content string and the second holds the Base64 strings in placeholder
    // order.
    return finalContent to base64Images
}

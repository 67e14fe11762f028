/*
 * Renders an editor for creating or editing a question set, reading all of its data from
 * StateFlows on QuestionSetEditorViewModel and sending every user action back to that view model.
 * The view model is initialised once with the raw route parameter. Effects then pick a default
 * category, show toast messages as snackbars and leave the screen once the saved flag turns true.
 * The name field, the selected-question list, the category chips and the system-question list all
 * show the same view model state. The only local state is the index of the question being
 * answered, which opens SetAnswerDialog.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun QuestionSetEditorScreen(
    setIdParam: String?,
    onBack: () -> Unit,
    viewModel: QuestionSetEditorViewModel = hiltViewModel()
) {
    val setName by viewModel.setName.collectAsState()
    val items by viewModel.items.collectAsState()
    val categories by viewModel.categories.collectAsState()
    val selectedCatId by viewModel.selectedCategoryId.collectAsState()
    val systemQuestions by viewModel.systemQuestions.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isSaving by viewModel.isSaving.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    val saved by viewModel.saved.collectAsState()

    // Edit mode needs a non-null, non-blank parameter other than the literal "new", so both null
    // and "new" show the create title; only the title uses this, because init receives the raw
    // parameter.
    val isEdit = setIdParam != null && setIdParam.isNotBlank() && setIdParam != "new"
    val snackbarHostState = remember { SnackbarHostState() }
    // Holds a position in items, not a question id, so removing an earlier item can leave it
    // pointing at another question or past the end; null means no answer dialog is open.
    val answeringQuestionIndex = remember { mutableStateOf<Int?>(null) }

    // A Unit key runs init once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.init(setIdParam) }

    // Keyed on both values, so it runs again after categories load or the selection is cleared; it
    // picks the first category only while nothing is selected, so it never overrides a chip the
    // user tapped.
    LaunchedEffect(categories, selectedCatId) {
        if (selectedCatId == null && categories.isNotEmpty()) {
            viewModel.selectCategory(categories.first().id)
        }
    }

    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is the
    // message cleared; if a new message arrives first, the changed key cancels this coroutine and
    // starts a new one for the new text.
    LaunchedEffect(toastMessage) {
        toastMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearToastMessage()
        }
    }

    // Navigates back once saved becomes true; because the effect is keyed on saved, it does not
    // fire again while the value stays true.
    LaunchedEffect(saved) {
        if (saved) {
            onBack()
        }
    }

    // Null and blank answers both count as unanswered; for answers "A", "" and null the count is
    // 1.
    val currentAnswered = items.count { !it.answer.isNullOrBlank() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isEdit) "编辑题集" else "新建题集") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        },
        bottomBar = {
            Surface(shadowElevation = 8.dp) {
                // The onClick check and enabled = !isSaving both block a second save request while
                // one is in progress.
                Button(
                    onClick = { if (!isSaving) viewModel.save() },
                    enabled = !isSaving,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                ) {
                    Text(if (isSaving) "保存中..." else "保存")
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(
                value = setName,
                onValueChange = viewModel::updateName,
                label = { Text("题集名称") },
                placeholder = { Text("请输入题集名称") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            // The allowed range comes from the view model's MIN_QUESTIONS and MAX_QUESTIONS
            // constants.
            Text(
                text = "请从系统题库选择 ${QuestionSetEditorViewModel.MIN_QUESTIONS}~${QuestionSetEditorViewModel.MAX_QUESTIONS} 道题，并为每题设置你的答案，保存后即可在速配中使用。",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            Divider()

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "已选问题 (${items.size}/20)",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                // The warning needs at least one item and at least one missing answer; 5 items
                // with 3 answered shows "2 题未作答", and an empty list shows nothing here.
                if (items.isNotEmpty() && currentAnswered < items.size) {
                    Text(
                        text = "${items.size - currentAnswered} 题未作答",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }

            if (items.isEmpty()) {
                Text(
                    text = "尚未选题，请从下方分类题库中添加（至少 ${QuestionSetEditorViewModel.MIN_QUESTIONS} 题）",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // Each card gets its list index, so setting an answer and deleting both act by
            // position rather than by question id.
            items.forEachIndexed { index, item ->
                val question = item.toSelectedMatchQuestion()
                SelectedQuestionCard(
                    index = index,
                    question = question,
                    onAnswerClick = { answeringQuestionIndex.value = index },
                    onDelete = { viewModel.removeItem(index) }
                )
            }

            Divider()

            Text(
                text = "问题分类",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium
            )

            // The "no categories" text appears only after loading has finished; while loading with
            // an empty list, the FlowRow is drawn with no chips.
            if (categories.isEmpty() && !isLoading) {
                Text(
                    text = "暂无分类",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    categories.forEach { cat ->
                        FilterChip(
                            selected = selectedCatId == cat.id,
                            onClick = { viewModel.selectCategory(cat.id) },
                            label = { Text(cat.name) }
                        )
                    }
                }
            }

            when {
                // The order of the when branches matters: the spinner takes priority over the
                // missing-category prompt, and that prompt takes priority over the empty-list
                // message.
                isLoading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(80.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                selectedCatId == null -> {
                    Text(
                        text = "请先选择分类",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                systemQuestions.isEmpty() -> {
                    Text(
                        text = "该分类下暂无问题",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                else -> {
                    Text(
                        text = "可用系统问题 (${systemQuestions.size}题)",
                        fontWeight = FontWeight.Medium
                    )
                    // A system question counts as selected when any item has a questionId equal to
                    // its id, which means one scan of items per system question; adding or
                    // removing it is left to toggleSystemQuestion.
                    systemQuestions.forEach { sq ->
                        val isSelected = items.any { it.questionId == sq.id }
                        SystemQuestionCard(
                            question = sq,
                            isSelected = isSelected,
                            onToggle = { viewModel.toggleSystemQuestion(sq) }
                        )
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
        }
    }

    val answeringIdx = answeringQuestionIndex.value
    // The bounds check stops a stale index from opening the dialog after items has shrunk; the
    // index itself stays set until the dialog is saved or dismissed.
    if (answeringIdx != null && answeringIdx in items.indices) {
        val question = items[answeringIdx].toSelectedMatchQuestion()
        // onSave stores the answer at the captured index and then closes the dialog; onDismiss
        // closes it without changing the answer.
        SetAnswerDialog(
            question = question,
            onSave = { answer ->
                viewModel.setAnswer(answeringIdx, answer)
                answeringQuestionIndex.value = null
            },
            onDismiss = {
                answeringQuestionIndex.value = null
            }
        )
    }
}

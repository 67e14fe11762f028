/*
 * First step of the match flow: the user builds a list of 5 to 20 questions, sets their own answer
 * for each, then moves on. Every list and flag comes in as a parameter and every change goes out
 * through a callback, so the caller owns the selection. The only state held here is which of three
 * dialogs is open (set answer, import a set, create a custom question). Those dialogs are composed
 * after the main column so they draw over it. matchStepTitle maps a step index to its heading.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.teltera.net.data.model.MatchCategory
import com.teltera.net.data.model.MatchQuestion
import com.teltera.net.data.model.MyQuestionSet

/**
 * 婚缘速配 / 群发速配的第一步：选 5~20 道题并设置自己的答案。
 * 题目来源：系统题库、自定义问题（需审核），或从"我的速配问题"整套导入。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun QuestionSelectStep(
    questionSource: Int,
    categories: List<MatchCategory>,
    selectedCategoryId: Int?,
    systemQuestions: List<MatchQuestion>,
    selectedQuestions: List<SelectedMatchQuestion>,
    isLoading: Boolean,
    isSubmitting: Boolean,
    myQuestionSets: List<MyQuestionSet>,
    isLoadingMyQuestionSets: Boolean,
    canProceed: Boolean,
    onSourceChange: (Int) -> Unit,
    onSelectCategory: (Int) -> Unit,
    onAddSystemQuestion: (MatchQuestion) -> Unit,
    onRemoveQuestion: (Int) -> Unit,
    onSetAnswer: (Int, String) -> Unit,
    onLoadMyQuestionSets: () -> Unit,
    onImport: (MyQuestionSet) -> Unit,
    onCreateCustom: (Int, String, String, String, String, String?) -> Unit,
    onNext: () -> Unit,
) {
    // This holds a position in selectedQuestions, not a question id, so removing items can make it
    // stale. The indices check below guards against that.
    val answeringIndex = remember { mutableStateOf<Int?>(null) }
    val showImport = remember { mutableStateOf(false) }
    val showCreate = remember { mutableStateOf(false) }

    // 分类到达后默认选中第一个
    LaunchedEffect(categories, selectedCategoryId) {
        // The null check limits this to the first arrival of categories, so a category the user
        // picked later is kept.
        if (selectedCategoryId == null && categories.isNotEmpty()) onSelectCategory(categories.first().id)
    }

    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the scrolling area all the height left after the Next button, which
        // keeps that button pinned below the scrolling content.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The limits come from MarriageMatchViewModel constants, whichever flow this step
                // is used in.
                Text(
                    "已选问题 (${selectedQuestions.size}/${MarriageMatchViewModel.MAX_QUESTIONS})",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // The load request goes out before the dialog opens, so the dialog first shows
                // isLoadingMyQuestionSets and then the sets.
                OutlinedButton(onClick = { onLoadMyQuestionSets(); showImport.value = true }) { Text("导入问题集") }
            }
            Text(
                "请选择 ${MarriageMatchViewModel.MIN_QUESTIONS}~${MarriageMatchViewModel.MAX_QUESTIONS} 道题，并为每题设置你的答案",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Removal and answer editing are both keyed by list position, so the caller must apply
            // onRemoveQuestion(index) to the same order shown here.
            selectedQuestions.forEachIndexed { index, question ->
                SelectedQuestionCard(
                    index = index,
                    question = question,
                    onAnswerClick = { answeringIndex.value = index },
                    onDelete = { onRemoveQuestion(index) },
                )
            }

            // questionSource is used directly as the tab index: 0 means system questions and 1
            // means custom questions.
            TabRow(selectedTabIndex = questionSource) {
                Tab(selected = questionSource == 0, onClick = { onSourceChange(0) }, text = { Text("系统题") })
                Tab(selected = questionSource == 1, onClick = { onSourceChange(1) }, text = { Text("自定义题") })
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                categories.forEach { cat ->
                    FilterChip(
                        selected = selectedCategoryId == cat.id,
                        onClick = { onSelectCategory(cat.id) },
                        label = { Text(cat.name) },
                    )
                }
            }
            // The custom tab lists no questions, only the submit button, and that button is
            // disabled while a submit is running. The loading spinner applies only to the system
            // tab.
            if (questionSource == 1) {
                Text(
                    "自定义问题需管理员审核通过后才能发送",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                OutlinedButton(onClick = { showCreate.value = true }, enabled = !isSubmitting) { Text("提交自定义问题") }
            } else if (isLoading) {
                CircularProgressIndicator()
            } else {
                // isSelected matches on questionId. Both states call onAddSystemQuestion, so
                // deselecting depends on the caller handling a question that is already selected.
                systemQuestions.forEach { q ->
                    SystemQuestionCard(
                        question = q,
                        isSelected = selectedQuestions.any { it.questionId == q.id },
                        onToggle = { onAddSystemQuestion(q) },
                    )
                }
            }
        }
        // This button does no checks of its own. Whether the count and answers are complete is
        // decided by the caller through canProceed.
        Button(onClick = onNext, enabled = canProceed, modifier = Modifier.fillMaxWidth().padding(16.dp)) { Text("下一步") }
    }

    // Copying to a local val allows the smart cast and fixes the index that the onSave lambda
    // captures.
    val idx = answeringIndex.value
    // This skips an index that no longer exists. For example, with 3 selected and the dialog on
    // index 2, removing one leaves indices 0..1, so no dialog is shown.
    if (idx != null && idx in selectedQuestions.indices) {
        SetAnswerDialog(
            question = selectedQuestions[idx],
            onSave = { onSetAnswer(idx, it); answeringIndex.value = null },
            onDismiss = { answeringIndex.value = null },
        )
    }
    if (showImport.value) {
        // myQuestionSets and the loading flag come from the caller. The import itself is passed on
        // unchanged to onImport.
        MyQuestionSetImportDialog(
            sets = myQuestionSets,
            isLoading = isLoadingMyQuestionSets,
            currentCount = selectedQuestions.size,
            onDismiss = { showImport.value = false },
            onImport = onImport,
        )
    }
    if (showCreate.value) {
        // Here showCreate is reset only by onDismiss. Unlike MatchCreateScreen, no success flag
        // closes this dialog.
        CreateQuestionDialog(
            categories = categories,
            initialCategoryId = selectedCategoryId,
            onDismiss = { showCreate.value = false },
            onCreate = onCreateCustom,
        )
    }
}

/** 步骤标题：1 选题 · 2 选会员 · 3 确认支付 */
internal fun matchStepTitle(step: Int): String = when (step) {
    // Only 0 and 1 are named. Any other value, including a negative one, maps to the payment step.
    0 -> "选择问题"
    1 -> "选择会员"
    else -> "确认支付"
}

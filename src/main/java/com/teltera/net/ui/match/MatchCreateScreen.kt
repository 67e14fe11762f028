/*
 * Shows the question bank for the selected category so the user can answer each question directly,
 * and opens a dialog to submit a custom question. Every value shown is collected from
 * MatchViewModel flows, and every action is passed back to it. Only whether the create dialog is
 * open is held here. Three effects drive the setup: categories and stats load once, the first
 * category is picked when none is selected, and the dialog closes after the view model reports
 * createSuccess, which is then reset so the next success can close it again.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * 出题与答题：提交自定义问题（需审核），也可答题库中的题目并查看正确率
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun MatchCreateScreen(
    onBack: () -> Unit,
    viewModel: MatchViewModel = hiltViewModel(),
) {
    // Each collectAsState recomposes the screen when its flow emits, so lists, stats and flags
    // always show the view model's latest values.
    val categories by viewModel.categories.collectAsState()
    val selectedCategoryId by viewModel.selectedCategoryId.collectAsState()
    val questions by viewModel.questions.collectAsState()
    val stats by viewModel.stats.collectAsState()
    val isSubmitting by viewModel.isSubmitting.collectAsState()
    val createSuccess by viewModel.createSuccess.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    // Uses remember, not rememberSaveable, so the open dialog survives recomposition but not a
    // configuration change.
    val showCreate = remember { mutableStateOf(false) }

    // Keyed on Unit, so both loads start once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadCategories()
        viewModel.loadStats()
    }
    // Reruns whenever either key changes, but acts only while nothing is selected. For example,
    // categories [A, B] arriving with no selection picks A; a later tap on B reruns the effect,
    // which then does nothing, so the user's choice is never overwritten.
    LaunchedEffect(categories, selectedCategoryId) {
        if (selectedCategoryId == null && categories.isNotEmpty()) viewModel.selectCategory(categories.first().id)
    }
    // The reset must follow the close: if createSuccess stayed true, a second successful submit
    // would not change the key, and the dialog would stay open.
    LaunchedEffect(createSuccess) {
        if (createSuccess) {
            showCreate.value = false
            viewModel.clearCreateSuccess()
        }
    }
    MatchToast(toastMessage, viewModel::clearToastMessage)

    Scaffold(
        topBar = { TopAppBar(title = { Text("出题") }, navigationIcon = { BackButtonContent(onBack = onBack)() }) },
        bottomBar = {
            Button(
                onClick = { showCreate.value = true },
                enabled = !isSubmitting,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) { Text("提交自定义问题") }
        },
    ) { innerPadding ->
        Column(
            Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Nothing is shown until stats load. Accuracy is formatted to one decimal, so 66.66
            // shows as "66.7", and a percent sign is appended after it.
            stats?.let {
                Text("已答 ${it.answered}/${it.totalQuestions} 题，答对 ${it.correct} 题，正确率 ${"%.1f".format(it.accuracy)}%")
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                categories.forEach { cat ->
                    FilterChip(
                        selected = selectedCategoryId == cat.id,
                        onClick = { viewModel.selectCategory(cat.id) },
                        label = { Text(cat.name) },
                    )
                }
            }
            // Passing null as the selected option means no choice is highlighted here. Each tap
            // submits an answer straight away with the question id.
            questions.forEach { q ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(q.question, fontWeight = FontWeight.Medium)
                        OptionChoices(q.optionA, q.optionB, q.optionC, null) { viewModel.submitAnswer(q.id, it) }
                    }
                }
            }
            if (questions.isEmpty()) {
                Text("该分类下暂无问题", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }

    // The dialog is composed after the Scaffold so it draws over it. initialCategoryId may still
    // be null if no category has been picked yet.
    if (showCreate.value) {
        CreateQuestionDialog(
            categories = categories,
            initialCategoryId = selectedCategoryId,
            onDismiss = { showCreate.value = false },
            onCreate = viewModel::createQuestion,
        )
    }
}

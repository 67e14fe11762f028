/*
 * Shows the user's question sets as a list and drives deleting and renaming through dialogs. The
 * screen collects four view-model flows: the list, the set pending deletion, the set pending
 * rename and a toast message. A dialog is open exactly while its target flow holds a set, so
 * closing one means the view model clearing that value. Loading starts from a LaunchedEffect, and
 * creating or editing a set goes out through the caller's navigation callbacks.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.data.model.MyQuestionSet

/**
 * 我的速配问题：问题集列表，可新建、编辑、重命名、删除
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyQuestionSetsScreen(
    onBackClick: () -> Unit,
    onCreateClick: () -> Unit,
    onEditClick: (String) -> Unit,
    viewModel: MyQuestionSetsViewModel = hiltViewModel(),
) {
    // Each flow is read through .value further down, so any new emission recomposes this screen.
    val sets = viewModel.sets.collectAsState()
    val deleteTarget = viewModel.deleteTarget.collectAsState()
    val renameTarget = viewModel.renameTarget.collectAsState()
    val toastMessage = viewModel.toastMessage.collectAsState()

    // 列表在每次进入页面时重新加载（编辑页返回后也会刷新）
    LaunchedEffect(Unit) { viewModel.load() }
    // The toast gets the current message and the view model's clear callback, so the message is
    // reset in the view model rather than in local state.
    MatchToast(toastMessage.value, viewModel::clearToastMessage)

    Scaffold(
        topBar = { TopAppBar(title = { Text("我的速配问题") }, navigationIcon = { BackButtonContent(onBack = onBackClick)() }) },
        bottomBar = { CreateButtonContent(onNavigateToCreate = onCreateClick)() },
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding)) {
            // Rows come from SetListContent, which gets the collected list state, the edit
            // callback and the view model, so row actions can reach the view model directly.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = SetListContent(sets = sets, onNavigateToEdit = onEditClick, viewModel = viewModel),
            )
        }
    }

    // The delete dialog exists only while deleteTarget is non-null. Dismissing, cancelling and
    // confirming all go through action objects bound to the view model, which is where
    // deleteTarget has to be cleared.
    deleteTarget.value?.let { set ->
        AlertDialog(
            onDismissRequest = DismissDeleteAction(viewModel),
            title = { Text("删除问题集") },
            text = { Text("确定删除「${set.name}」吗？") },
            confirmButton = { TextButton(onClick = ConfirmDeleteAction(viewModel)) { Text("删除") } },
            dismissButton = { TextButton(onClick = DismissDeleteAction(viewModel)) { Text("取消") } },
        )
    }
    // The rename dialog follows the same pattern, keyed on renameTarget being non-null.
    renameTarget.value?.let { set -> RenameSetDialog(set, viewModel) }
}

/**
 * Rename dialog whose text field is held locally and only handed to the view model when the user
 * confirms.
 */
@Composable
private fun RenameSetDialog(set: MyQuestionSet, viewModel: MyQuestionSetsViewModel) {
    // Keyed on set.id: opening the dialog for another set reseeds the field with that set's name,
    // while recompositions for the same set keep what the user has typed.
    val name = remember(set.id) { mutableStateOf(set.name) }
    // RenameConfirmAction gets the name state itself, not a snapshot, so it reads the latest typed
    // text when pressed. Dismiss and cancel both call dismissRename.
    AlertDialog(
        onDismissRequest = viewModel::dismissRename,
        title = { Text("重命名") },
        text = {
            OutlinedTextField(
                value = name.value,
                onValueChange = RenameSetNameCallback(name),
                label = { Text("问题集名称") },
                singleLine = true,
            )
        },
        confirmButton = { TextButton(onClick = RenameConfirmAction(onConfirm = viewModel::confirmRename, name = name)) { Text("确定") } },
        dismissButton = { TextButton(onClick = viewModel::dismissRename) { Text("取消") } },
    )
}

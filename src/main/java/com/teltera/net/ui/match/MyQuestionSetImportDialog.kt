/*
 * Shows a Compose dialog for picking one saved question set to import, with a private card
 * composable for each row. A single remembered pendingSet switches between two dialogs: when it is
 * null the list is shown, and when it is set a replace-confirmation dialog is shown instead. The
 * caller supplies sets, isLoading and currentCount and receives onImport and onDismiss callbacks.
 * Every import path calls onImport before onDismiss. The list body shows a spinner, an empty hint
 * or a scrolling column of cards, depending on state.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.teltera.net.data.model.MyQuestionSet

/**
 * 列出用户保存的问题集供导入。
 *
 * 点选某个问题集会整包替换当前已选题目；若当前已有选中的题目，
 * 会先多弹一步确认，避免误点抹掉当前选题。导入后关闭弹窗。
 */
@Composable
fun MyQuestionSetImportDialog(
    sets: List<MyQuestionSet>,
    isLoading: Boolean,
    currentCount: Int,
    onDismiss: () -> Unit,
    onImport: (MyQuestionSet) -> Unit,
) {
    // 有选中题目时点选问题集，先暂存待确认的目标，二次确认后再真正导入。
    var pendingSet by remember { mutableStateOf<MyQuestionSet?>(null) }
    // Any count of zero or less counts as nothing selected, so a tap imports at once. A
    // currentCount of 3 sends the tap through the confirmation step instead.
    val hasSelected = currentCount > 0

    // While a set is pending, only this confirmation is composed. Dismissing it or pressing cancel
    // just clears pendingSet, which recomposes back to the list rather than closing the whole
    // flow.
    pendingSet?.let { set ->
        AlertDialog(
            onDismissRequest = { pendingSet = null },
            title = { Text("确认替换") },
            text = { Text("导入「${set.name}」（${set.items.size} 道题）将替换当前已选的 $currentCount 道题，继续吗？") },
            confirmButton = {
                TextButton(onClick = { pendingSet = null; onImport(set); onDismiss() }) { Text("替换导入") }
            },
            dismissButton = { TextButton(onClick = { pendingSet = null }) { Text("取消") } },
        )
        // The early return keeps the list dialog from being composed alongside the confirmation,
        // so the two dialogs never stack.
        return
    }

    // The empty confirmButton leaves only three ways to act: tapping a card, pressing the close
    // button, or dismissing from outside.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("导入我的速配问题") },
        text = {
            when {
                // The spinner appears only while loading with nothing to show yet. During a reload
                // that already has sets, the list stays visible.
                isLoading && sets.isEmpty() -> Box(Modifier.fillMaxWidth().height(120.dp), Alignment.Center) {
                    CircularProgressIndicator()
                }
                // This branch is reached once sets is empty and isLoading is false, which means
                // there is nothing to import.
                sets.isEmpty() -> Column(
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(Icons.Default.QuestionAnswer, null, tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f))
                    Text(
                        "还没有问题集\n请先在「我的 → 我的速配问题」中创建并保存",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                else -> Column(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The hint repeats currentCount so the user sees how many chosen questions a
                    // tap will overwrite.
                    Text(
                        "选择一套将整包替换当前已选题目（共 $currentCount 道）：",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Every set is tappable, including ones with unanswered questions. The
                    // allAnswered flag only changes the row's label and check mark, not whether
                    // the set can be imported.
                    sets.forEach { set ->
                        QuestionSetOptionItem(set) {
                            // 有选中的题目 → 先弹替换二次确认；未选 → 直接导入并关闭。
                            if (hasSelected) pendingSet = set else { onImport(set); onDismiss() }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
    )
}

/**
 * 单个问题集选项：名称、题数与作答状态摘要，全部作答时显示可导入标记。
 */
@Composable
private fun QuestionSetOptionItem(set: MyQuestionSet, onClick: () -> Unit) {
    // The card receives the whole click lambda from the caller, so the replace-or-import decision
    // stays in the dialog.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
        ),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Default.QuestionAnswer, null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(10.dp))
            // The weight gives the text column whatever width the icons leave. A long name is then
            // cut with an ellipsis instead of pushing the check icon off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    text = set.name,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // For example, five items that are all answered give "5 道题 · 已全部作答".
                Text(
                    text = "${set.items.size} 道题" + if (set.allAnswered) " · 已全部作答" else " · 有题未作答",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The check mark is only a visual cue with a content description; the card stays
            // clickable whether or not it is shown.
            if (set.allAnswered) {
                Icon(Icons.Default.CheckCircle, "可导入", tint = MaterialTheme.colorScheme.primary)
            }
        }
    }
}

/*
 * A two-tab screen: tab 0 lists the matches the user sent, and the other tab lists invitations the
 * user received. MyMatchViewModel owns the lists, the invitation being answered, the loaded member
 * detail and the toast. Five local states decide which result, detail or delete dialog is open,
 * with null meaning closed. Every dialog is composed after the Scaffold, and several can be open
 * at once, stacking in code order. Viewing the other side from any dialog loads
 * selectedMemberDetail, whose dialog is composed last. Its actions clear the detail before calling
 * a navigation callback.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.data.model.MatchInvitation
import com.teltera.net.data.model.MatchInvitationQuestion
import com.teltera.net.data.model.MatchInvitationResult
import com.teltera.net.data.model.MyMatchRecord
import com.teltera.net.data.model.User

/**
 * 我的速配：我发出的速配（我的报名）与我收到的邀请（报名我的）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyMatchScreen(
    onBack: () -> Unit = MyMatchScreenNoOp,
    onMarriageMatchClick: (User) -> Unit = MyMatchScreenUserNoOp1,
    onChatDetailClick: (User) -> Unit = MyMatchScreenUserNoOp2,
    onNavigateAuth: () -> Unit = MyMatchScreenNoOp,
    onAvatarClick: (Long) -> Unit = EmptyLongCallback,
    viewModel: MyMatchViewModel = hiltViewModel(),
) {
    // currentTab and invitations stay as State objects, not delegates, because MyMatchTabs and
    // InvitationListContent take the State itself.
    val currentTab = viewModel.currentTab.collectAsState()
    val invitations = viewModel.invitations.collectAsState()
    val myRecords by viewModel.myRecords.collectAsState()
    val selectedInvitation by viewModel.selectedInvitation.collectAsState()
    val selectedMemberDetail by viewModel.selectedMemberDetail.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    // Each holder is non-null only while its dialog is showing, and clearing it closes that
    // dialog.
    val viewedResultInvitation = remember { mutableStateOf<MatchInvitation?>(null) }
    val invitationToDelete = remember { mutableStateOf<MatchInvitation?>(null) }
    val viewedResultRecord = remember { mutableStateOf<MyMatchRecord?>(null) }
    val viewedRecordDetail = remember { mutableStateOf<MyMatchRecord?>(null) }
    val recordToDelete = remember { mutableStateOf<MyMatchRecord?>(null) }

    // Runs once on entry, so the lists refresh only when the view model reloads them.
    LaunchedEffect(Unit) { viewModel.loadAll() }
    MatchToast(toastMessage, viewModel::clearToastMessage)

    Scaffold(
        topBar = { TopAppBar(title = { Text("我的速配") }, navigationIcon = { BackButtonContent(onBack = onBack)() }) },
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // MyMatchTabs returns a composable lambda, which is invoked right away inside the
            // TabRow.
            TabRow(selectedTabIndex = currentTab.value) { MyMatchTabs(currentTab, viewModel)() }
            if (currentTab.value == 0) {
                // The hint is placed above the list, which is still composed but empty.
                if (myRecords.isEmpty()) EmptyHint("还没有发出的速配")
                LazyColumn(Modifier.fillMaxSize()) {
                    // Items are addressed by index with no key, so item state follows position
                    // rather than record.
                    items(myRecords.size, contentType = ItemContentTypeAt(NullRecordContentType, myRecords)) { index ->
                        val record = myRecords[index]
                        // RecordClickAction receives both the result and detail holders, so it
                        // alone decides which dialog a tapped record opens.
                        MyMatchRecordCard(
                            record = record,
                            onClick = RecordClickAction(record, viewedResultRecord, viewedRecordDetail),
                            onDelete = RequestDeleteRecordAction(record, recordToDelete),
                            onNavigateToTarget = NavigateToTargetUserAction(onAvatarClick, record),
                        )
                    }
                }
            } else {
                if (invitations.value.isEmpty()) EmptyHint("还没有收到速配邀请")
                LazyColumn(
                    Modifier.fillMaxSize(),
                    content = InvitationListContent(invitations, viewModel, viewedResultInvitation, invitationToDelete, onAvatarClick),
                )
            }
        }
    }

    // The holder itself is passed along, so confirming or dismissing can clear it and close the
    // dialog.
    invitationToDelete.value?.let { inv ->
        ConfirmDeleteDialog(DeleteInvitationAction(viewModel, inv, invitationToDelete), DismissInvitationDelete(invitationToDelete))
    }
    recordToDelete.value?.let { rec ->
        ConfirmDeleteDialog(DeleteRecordAction(viewModel, rec, recordToDelete), DismissRecordDelete(recordToDelete))
    }
    // The result dialog stays open while the member detail loads. The member dialog is composed
    // later, so it draws on top.
    viewedResultInvitation.value?.let { inv ->
        MatchResultDialog(inv.fromUserName, inv.result, inv.questions, onViewMember = { viewModel.loadMemberDetail(inv.fromUserId) }) {
            viewedResultInvitation.value = null
        }
    }
    viewedResultRecord.value?.let { rec ->
        MatchResultDialog(rec.targetUserName, rec.result, rec.questions.orEmpty(), onViewMember = { viewModel.loadMemberDetail(rec.targetUserId) }) {
            viewedResultRecord.value = null
        }
    }
    viewedRecordDetail.value?.let { rec ->
        AlertDialog(
            onDismissRequest = { viewedRecordDetail.value = null },
            title = { Text("速配详情") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // With no target name, the fallback is the member label followed by the target
                    // user id.
                    Text("速配对象：${rec.targetUserName ?: "会员${rec.targetUserId}"}")
                    // matchStatusLabel returns a Pair, and only its first value, the label text,
                    // is used here.
                    Text("状态：${matchStatusLabel(rec.status).first}")
                    Text("问题数量：${rec.questionCount} 道")
                    rec.createdAt?.let { Text("发送时间：$it") }
                }
            },
            confirmButton = { TextButton(onClick = { viewedRecordDetail.value = null }) { Text("关闭") } },
            dismissButton = { TextButton(onClick = { viewModel.loadMemberDetail(rec.targetUserId) }) { Text("查看对方") } },
        )
    }
    // The answering dialog shows while the view model holds a selected invitation, and it is
    // closed through clearSelectedInvitation.
    selectedInvitation?.let { inv -> AnswerInvitationDialog(inv, viewModel) }
    // Each action clears the detail before calling its callback, so the dialog is gone on return.
    selectedMemberDetail?.let { user ->
        MemberDetailDialog(
            user = user,
            onDismiss = viewModel::clearSelectedMemberDetail,
            onFollow = { viewModel.toggleFollow(user) },
            onMarriageMatch = { viewModel.clearSelectedMemberDetail(); onMarriageMatchClick(user) },
            onChat = { viewModel.clearSelectedMemberDetail(); onChatDetailClick(user) },
            onProfile = { viewModel.clearSelectedMemberDetail(); onAvatarClick(user.id) },
        )
    }
}

@Composable
private fun EmptyHint(text: String) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun ConfirmDeleteDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside the dialog and pressing cancel both call onDismiss, so only the delete
    // button confirms.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("确认删除") },
        text = { Text("删除后不可恢复，确定删除吗？") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("删除") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/** 答题结果：匹配度与每题的对错 */
@Composable
private fun MatchResultDialog(
    otherName: String?,
    result: MatchInvitationResult?,
    questions: List<MatchInvitationQuestion>,
    onViewMember: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A missing result shows as 0.0. Otherwise the score is rounded to one decimal, so 87.46 shows
    // as "87.5".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("匹配度 ${"%.1f".format(result?.score ?: 0.0)}分") },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                otherName?.let { Text("与「$it」的速配结果", style = MaterialTheme.typography.bodySmall) }
                // Details are matched by question id, not position. A question with no detail
                // shows with a null detail and isCorrect false.
                questions.forEachIndexed { index, question ->
                    val detail = result?.details?.find { it.questionId == question.id }
                    MatchResultDetailItem(detail = detail, question = question, index = index, isCorrect = detail?.isCorrect == true)
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        dismissButton = { TextButton(onClick = onViewMember) { Text("查看对方") } },
    )
}

/** 回答收到的速配邀请，逐题选择 a/b/c 后提交 */
@Composable
private fun AnswerInvitationDialog(invitation: MatchInvitation, viewModel: MyMatchViewModel) {
    // Answering progress lives in the view model, separate from the invitation, and is reset by
    // startAnswering each time the invitation id changes.
    val state by viewModel.answeringInvitation.collectAsState()
    val isSubmitting by viewModel.isSubmitting.collectAsState()
    LaunchedEffect(invitation.id) { viewModel.startAnswering(invitation) }
    // Nothing is shown until startAnswering has filled the answering state.
    val answering = state ?: return
    val questions = invitation.questions
    // The index is clamped into range: with 5 questions, an index of 7 becomes 4. With no
    // questions the clamp gives 0, getOrNull returns null, and no dialog is shown.
    val index = answering.currentIndex.coerceIn(0, (questions.size - 1).coerceAtLeast(0))
    val question = questions.getOrNull(index) ?: return
    // This is null while the current question is unanswered, which disables the Next button.
    val selected = answering.answers.find { it.questionId == question.id }?.selectedOption

    AlertDialog(
        onDismissRequest = viewModel::clearSelectedInvitation,
        title = { Text("第 ${index + 1}/${questions.size} 题") },
        text = {
            Column {
                Text(question.question, fontWeight = FontWeight.Medium)
                OptionChoices(question.optionA, question.optionB, question.optionC, selected) {
                    viewModel.selectAnswer(question.id, it)
                }
            }
        },
        confirmButton = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Going back is never gated, so an earlier answer can always be revisited.
                if (index > 0) TextButton(onClick = { viewModel.goToQuestion(index - 1) }) { Text("上一题") }
                if (index < questions.size - 1) {
                    TextButton(onClick = { viewModel.goToQuestion(index + 1) }, enabled = selected != null) { Text("下一题") }
                } else {
                    // Submit compares the number of answers with the number of questions. For
                    // example, 4 answers to 5 questions keeps it disabled, and it is also disabled
                    // while a submit is running.
                    TextButton(
                        onClick = { viewModel.answerInvitation(answering.invitationId, answering.answers) },
                        enabled = !isSubmitting && answering.answers.size == questions.size,
                    ) { Text("提交") }
                }
            }
        },
        dismissButton = { TextButton(onClick = viewModel::clearSelectedInvitation) { Text("取消") } },
    )
}

/** 对方资料：关注、邀约速配、发消息 */
@Composable
private fun MemberDetailDialog(
    user: User,
    onDismiss: () -> Unit,
    onFollow: () -> Unit,
    onMarriageMatch: () -> Unit,
    onChat: () -> Unit,
    onProfile: () -> Unit,
) {
    // Shows the other member's basic facts with follow, match invitation, chat and profile
    // actions, each passed in by the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                MatchAvatar(user.avatar, onClick = onProfile)
                Spacer(Modifier.width(12.dp))
                // With no nickname, the title falls back to the member label followed by the user
                // id.
                Text(user.nickname ?: "会员${user.id}")
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Missing fields are dropped. Province and city are joined with no separator, so
                // "广东" and "深圳" show as "广东深圳", and when both are missing the blank result is
                // dropped.
                listOfNotNull(
                    user.age?.let { "${it}岁" }, user.height?.let { "${it}cm" }, user.education, user.maritalStatus,
                    listOfNotNull(user.province, user.city).joinToString("").ifBlank { null },
                ).forEach { Text(it) }
                // The label reflects isFollowed on the user passed in, so it changes only when a
                // new user value arrives.
                TextButton(onClick = onFollow) { Text(if (user.isFollowed) "已关注" else "关注") }
            }
        },
        confirmButton = {
            Row {
                TextButton(onClick = onMarriageMatch) { Text("邀约速配") }
                TextButton(onClick = onChat) { Text("发消息") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
    )
}

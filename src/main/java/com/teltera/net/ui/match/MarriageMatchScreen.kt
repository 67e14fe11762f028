package com.teltera.net.ui.match

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import kotlinx.coroutines.flow.first

/**
 * 婚缘速配：选题 → 选会员（定向速配时跳过）→ 确认支付并发送
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarriageMatchScreen(
    onBack: () -> Unit,
    onLowBalance: () -> Unit = MarriageMatchScreenNoOp,
    targetUserId: Long? = null,
    viewModel: MarriageMatchViewModel = hiltViewModel(),
) {
    val currentStep = viewModel.currentStep.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    val sendSuccess by viewModel.sendSuccess.collectAsState()
    val categories by viewModel.categories.collectAsState()

    LaunchedEffect(targetUserId) { targetUserId?.let(viewModel::initTargetUser) }
    // 首次进入加载分类；从钱包充值返回时刷新余额
    LaunchedEffect(Unit) {
        if (categories.isEmpty()) viewModel.setQuestionSource(0)
        if (currentStep.value == 2) viewModel.refreshBalance()
    }
    LaunchedEffect(currentStep.value) { if (currentStep.value == 1) viewModel.loadMembers() }
    MatchToast(toastMessage, viewModel::clearToastMessage)
    LaunchedEffect(sendSuccess) {
        if (sendSuccess) {
            // 先等"已发送"提示显示（MatchToast 显示后清空），再离开
            viewModel.toastMessage.first { it == null }
            viewModel.reset()
            onBack()
        }
    }
    BackHandler(onBack = MarriageMatchBackAction(viewModel, onBack, currentStep))

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("婚缘速配 · " + matchStepTitle(currentStep.value)) },
                navigationIcon = { MarriageMatchBackButtonContent(viewModel, onBack, currentStep)() },
            )
        },
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            when (currentStep.value) {
                0 -> {
                    val selectedQuestions by viewModel.selectedQuestions.collectAsState()
                    QuestionSelectStep(
                        questionSource = viewModel.questionSource.collectAsState().value,
                        categories = categories,
                        selectedCategoryId = viewModel.selectedCategoryId.collectAsState().value,
                        systemQuestions = viewModel.systemQuestions.collectAsState().value,
                        selectedQuestions = selectedQuestions,
                        isLoading = viewModel.isLoading.collectAsState().value,
                        isSubmitting = viewModel.isSubmitting.collectAsState().value,
                        myQuestionSets = viewModel.myQuestionSets.collectAsState().value,
                        isLoadingMyQuestionSets = viewModel.isLoadingMyQuestionSets.collectAsState().value,
                        canProceed = viewModel.canProceedToSelectMember(),
                        onSourceChange = viewModel::setQuestionSource,
                        onSelectCategory = viewModel::selectCategory,
                        onAddSystemQuestion = viewModel::addSystemQuestion,
                        onRemoveQuestion = viewModel::removeQuestion,
                        onSetAnswer = viewModel::setAnswer,
                        onLoadMyQuestionSets = viewModel::loadMyQuestionSets,
                        onImport = viewModel::importQuestionSet,
                        onCreateCustom = viewModel::addCustomQuestion,
                        onNext = viewModel::nextStep,
                    )
                }
                1 -> MemberSelectStep(viewModel)
                else -> MarriagePaymentStep(viewModel, onLowBalance)
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MemberSelectStep(viewModel: MarriageMatchViewModel) {
    val members by viewModel.members.collectAsState()
    val selectedMemberId by viewModel.selectedMemberId.collectAsState()
    val showFilters by viewModel.showFilters.collectAsState()
    val filterProvince = viewModel.filterProvince.collectAsState()
    val filterMinAge = viewModel.filterMinAge.collectAsState()
    val filterMaxAge = viewModel.filterMaxAge.collectAsState()
    val filterEducation = viewModel.filterEducation.collectAsState()
    val filterMinHeight = viewModel.filterMinHeight.collectAsState()
    val filterMaxHeight = viewModel.filterMaxHeight.collectAsState()
    val filterMaritalStatus = viewModel.filterMaritalStatus.collectAsState()
    val localProvince = remember { mutableStateOf(filterProvince.value) }
    val localMinAge = remember { mutableStateOf(filterMinAge.value) }
    val localMaxAge = remember { mutableStateOf(filterMaxAge.value) }
    val localEducation = remember { mutableStateOf(filterEducation.value) }
    val localMinHeight = remember { mutableStateOf(filterMinHeight.value) }
    val localMaxHeight = remember { mutableStateOf(filterMaxHeight.value) }
    val localMaritalStatus = remember { mutableStateOf(filterMaritalStatus.value) }
    // 筛选条件变化时重新计算列表
    val filtered = remember(members, filterProvince.value, filterMinAge.value, filterMaxAge.value, filterEducation.value,
        filterMinHeight.value, filterMaxHeight.value, filterMaritalStatus.value) { viewModel.getFilteredMembers() }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("共 ${filtered.size} 位会员", style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = viewModel::toggleFilters) { Text(if (viewModel.hasActiveFilters()) "筛选(已启用)" else "筛选") }
        }
        if (showFilters) {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(localProvince.value, MemberSelectProvinceChange(localProvince), label = { Text("地区") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(localMinAge.value, MemberSelectMinAgeChange(localMinAge), Modifier.weight(1f), label = { Text("最小年龄") }, singleLine = true)
                    OutlinedTextField(localMaxAge.value, MemberSelectMaxAgeChange(localMaxAge), Modifier.weight(1f), label = { Text("最大年龄") }, singleLine = true)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(localMinHeight.value, MemberSelectMinHeightChange(localMinHeight), Modifier.weight(1f), label = { Text("最低身高") }, singleLine = true)
                    OutlinedTextField(localMaxHeight.value, MemberSelectMaxHeightChange(localMaxHeight), Modifier.weight(1f), label = { Text("最高身高") }, singleLine = true)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    EDUCATION_OPTIONS.forEach { option ->
                        FilterChip(localEducation.value == option, MemberSelectEducationOption(option, localEducation), label = { MemberSelectEducationOptionText(option)() })
                    }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    MARITAL_STATUS_OPTIONS.forEach { option ->
                        FilterChip(localMaritalStatus.value == option, MemberSelectMaritalStatusOption(option, localMaritalStatus), label = { MemberSelectMaritalStatusOptionText(option)() })
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = MemberSelectClearLocalValues(localProvince, localMinAge, localMaxAge, localEducation, localMinHeight, localMaxHeight, localMaritalStatus)) { Text("清空") }
                    TextButton(
                        onClick = MemberSelectCancelFilters(
                            viewModel, filterProvince, localProvince, filterMinAge, localMinAge, filterMaxAge, localMaxAge,
                            filterEducation, localEducation, filterMinHeight, localMinHeight, filterMaxHeight, localMaxHeight,
                            filterMaritalStatus, localMaritalStatus,
                        ),
                    ) { Text("取消") }
                    Button(onClick = {
                        viewModel.setFilterProvince(localProvince.value)
                        viewModel.setFilterMinAge(localMinAge.value)
                        viewModel.setFilterMaxAge(localMaxAge.value)
                        viewModel.setFilterEducation(localEducation.value)
                        viewModel.setFilterMinHeight(localMinHeight.value)
                        viewModel.setFilterMaxHeight(localMaxHeight.value)
                        viewModel.setFilterMaritalStatus(localMaritalStatus.value)
                        viewModel.closeFilters()
                    }) { Text("确定") }
                }
            }
        }
        LazyColumn(Modifier.weight(1f)) {
            items(filtered.size, contentType = { MemberItemKeyDefault(filtered[it]) }) { index ->
                val user = filtered[index]
                MemberSelectCard(user, user.id == selectedMemberId) { viewModel.selectMember(user) }
            }
        }
        Button(
            onClick = viewModel::nextStep,
            enabled = selectedMemberId != null,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) { Text("下一步") }
    }
}

@Composable
private fun MarriagePaymentStep(viewModel: MarriageMatchViewModel, onLowBalance: () -> Unit) {
    val selectedMember by viewModel.selectedMember.collectAsState()
    val selectedQuestions by viewModel.selectedQuestions.collectAsState()
    val coinBalance by viewModel.coinBalance.collectAsState()
    val matchPrice by viewModel.matchPrice.collectAsState()
    val isInsufficientBalance by viewModel.isInsufficientBalance.collectAsState()
    val isSubmitting by viewModel.isSubmitting.collectAsState()

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("速配对象：${selectedMember?.nickname ?: "未选择"}", fontWeight = FontWeight.Bold)
        Text("问题数量：${selectedQuestions.size} 道")
        Text("速配费用：$matchPrice 金币")
        Text("金币余额：$coinBalance 金币")
        if (isInsufficientBalance) {
            Text("金币余额不足", color = MaterialTheme.colorScheme.error)
            OutlinedButton(onClick = onLowBalance, modifier = Modifier.fillMaxWidth()) { Text("去充值") }
        }
        Button(
            onClick = viewModel::sendMatch,
            enabled = !isSubmitting && !isInsufficientBalance,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (isSubmitting) "发送中..." else "确认发送") }
    }
}

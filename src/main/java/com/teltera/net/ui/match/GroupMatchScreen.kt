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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.flow.first

/**
 * 群发速配：选题 → 选至少 2 位会员 → 确认支付并发送
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupMatchScreen(
    onBack: () -> Unit,
    onLowBalance: () -> Unit = GroupMatchScreenNoOp,
    viewModel: GroupMatchViewModel = hiltViewModel(),
) {
    val currentStep = viewModel.currentStep.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    val sendSuccess by viewModel.sendSuccess.collectAsState()
    val categories by viewModel.categories.collectAsState()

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
    BackHandler(onBack = GroupMatchBackClick(viewModel, onBack, currentStep))

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("群发速配 · " + matchStepTitle(currentStep.value)) },
                navigationIcon = { GroupMatchBackIconContent(viewModel, onBack, currentStep)() },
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
                1 -> GroupMemberStep(viewModel)
                else -> GroupPaymentStep(viewModel, onLowBalance)
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GroupMemberStep(viewModel: GroupMatchViewModel) {
    val members by viewModel.members.collectAsState()
    val selectedMemberIds by viewModel.selectedMemberIds.collectAsState()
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
    val list = remember(members, filterProvince.value, filterMinAge.value, filterMaxAge.value, filterEducation.value,
        filterMinHeight.value, filterMaxHeight.value, filterMaritalStatus.value) { viewModel.getFilteredMembers() }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("已选 ${selectedMemberIds.size} 人 / 共 ${list.size} 位会员", style = MaterialTheme.typography.bodySmall)
            Row {
                if (selectedMemberIds.isNotEmpty()) TextButton(onClick = viewModel::clearSelectedMembers) { Text("清空") }
                TextButton(onClick = viewModel::toggleFilters) { Text(if (viewModel.hasActiveFilters()) "筛选(已启用)" else "筛选") }
            }
        }
        if (showFilters) {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(localProvince.value, GroupMemberProvinceChanged(localProvince), label = { Text("地区") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(localMinAge.value, GroupMemberMinAgeChanged(localMinAge), Modifier.weight(1f), label = { Text("最小年龄") }, singleLine = true)
                    OutlinedTextField(localMaxAge.value, GroupMemberMaxAgeChanged(localMaxAge), Modifier.weight(1f), label = { Text("最大年龄") }, singleLine = true)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(localMinHeight.value, GroupMemberMinHeightChanged(localMinHeight), Modifier.weight(1f), label = { Text("最低身高") }, singleLine = true)
                    OutlinedTextField(localMaxHeight.value, GroupMemberMaxHeightChanged(localMaxHeight), Modifier.weight(1f), label = { Text("最高身高") }, singleLine = true)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    EDUCATION_OPTIONS.forEach { option ->
                        FilterChip(localEducation.value == option, GroupMemberEducationOptionClick(option, localEducation), label = { GroupMemberEducationOptionContent(option)() })
                    }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    MARITAL_STATUS_OPTIONS.forEach { option ->
                        FilterChip(localMaritalStatus.value == option, GroupMemberMaritalStatusOptionClick(option, localMaritalStatus), label = { GroupMemberMaritalStatusOptionContent(option)() })
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = ClearLocalFiltersClick(localProvince, localMinAge, localMaxAge, localEducation, localMinHeight, localMaxHeight, localMaritalStatus)) { Text("清空") }
                    TextButton(
                        onClick = GroupMemberCancelFiltersClick(
                            viewModel, filterProvince, localProvince, filterMinAge, localMinAge, filterMaxAge, localMaxAge,
                            filterEducation, localEducation, filterMinHeight, localMinHeight, filterMaxHeight, localMaxHeight,
                            filterMaritalStatus, localMaritalStatus,
                        ),
                    ) { Text("取消") }
                    Button(onClick = GroupMemberApplyFiltersClick(viewModel, localProvince, localMinAge, localMaxAge, localEducation, localMinHeight, localMaxHeight, localMaritalStatus)) { Text("确定") }
                }
            }
        }
        LazyColumn(Modifier.weight(1f)) {
            items(
                count = list.size,
                key = GroupMemberKeyLambda(key = { it.id.toString() }, items = list),
                contentType = GroupMemberContentTypeLambda(contentType = MemberItemKeyDefault, items = list),
                itemContent = { index -> GroupMemberItemContent(list, selectedMemberIds, viewModel)(this, index) },
            )
        }
        Button(
            onClick = viewModel::nextStep,
            enabled = selectedMemberIds.size >= GroupMatchViewModel.MIN_MEMBERS,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) { Text("下一步（至少选择${GroupMatchViewModel.MIN_MEMBERS}位）") }
    }
}

@Composable
private fun GroupPaymentStep(viewModel: GroupMatchViewModel, onLowBalance: () -> Unit) {
    val selectedQuestions by viewModel.selectedQuestions.collectAsState()
    val pricePerPerson by viewModel.pricePerPerson.collectAsState()
    val minCharge by viewModel.minCharge.collectAsState()
    val baseCount by viewModel.baseCount.collectAsState()
    val totalCost by viewModel.totalCost.collectAsState()
    val coinBalance by viewModel.coinBalance.collectAsState()
    val isInsufficientBalance by viewModel.isInsufficientBalance.collectAsState()
    val isSubmitting by viewModel.isSubmitting.collectAsState()

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("发送对象：$baseCount 位会员")
        Text("问题数量：${selectedQuestions.size} 道")
        Text("单价：$pricePerPerson 金币/人，最低消费 $minCharge 金币")
        Text("合计：$totalCost 金币")
        Text("金币余额：$coinBalance 金币")
        if (isInsufficientBalance) {
            Text("金币余额不足", color = MaterialTheme.colorScheme.error)
            OutlinedButton(onClick = onLowBalance, modifier = Modifier.fillMaxWidth()) { Text("去充值") }
        }
        Button(
            onClick = viewModel::sendGroupMatch,
            enabled = !isSubmitting && !isInsufficientBalance,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (isSubmitting) "发送中..." else "确认发送") }
    }
}

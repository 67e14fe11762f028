/*
 * Helpers for the member filter panel's draft pattern, where each of seven fields is edited in its
 * own MutableState<String> draft. applyFilters pushes every draft into the GroupMatchViewModel
 * setters and then closes the panel. The two cancel functions copy the values already in effect
 * back over the drafts before closing, so a reopened panel shows the filters actually in use, not
 * abandoned edits. The set and get helpers are one-line wrappers around a state's value, and two
 * lists supply the choice options.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// 会员筛选面板的草稿状态：输入先写入本地草稿，点"确定"才写入 ViewModel

internal fun setLocalProvince(state: MutableState<String>, value: String) { state.value = value }
internal fun setLocalMinAge(state: MutableState<String>, value: String) { state.value = value }
internal fun setLocalMaxAge(state: MutableState<String>, value: String) { state.value = value }
internal fun setLocalEducation(state: MutableState<String>, value: String) { state.value = value }
internal fun setLocalMinHeight(state: MutableState<String>, value: String) { state.value = value }
internal fun setLocalMaxHeight(state: MutableState<String>, value: String) { state.value = value }
internal fun setLocalMaritalStatus(state: MutableState<String>, value: String) { state.value = value }
internal fun getLocalEducation(state: MutableState<String>): String = state.value
internal fun getLocalMaritalStatus(state: MutableState<String>): String = state.value

/**
 * 应用筛选：把草稿写入 ViewModel 并关闭面板
 */
internal fun applyFilters(
    viewModel: GroupMatchViewModel,
    localProvince: MutableState<String>,
    localMinAge: MutableState<String>,
    localMaxAge: MutableState<String>,
    localEducation: MutableState<String>,
    localMinHeight: MutableState<String>,
    localMaxHeight: MutableState<String>,
    localMaritalStatus: MutableState<String>,
) {
    // Drafts are passed as raw strings, empty ones included. No age or height parsing happens
    // here, so validating them is up to each setter.
    viewModel.setFilterProvince(localProvince.value)
    viewModel.setFilterMinAge(localMinAge.value)
    viewModel.setFilterMaxAge(localMaxAge.value)
    viewModel.setFilterEducation(localEducation.value)
    viewModel.setFilterMinHeight(localMinHeight.value)
    viewModel.setFilterMaxHeight(localMaxHeight.value)
    viewModel.setFilterMaritalStatus(localMaritalStatus.value)
    // Closing comes after all seven setters, so the panel closes only once every value has been
    // written.
    viewModel.closeFilters()
}

/**
 * 取消筛选：草稿恢复为已生效的条件并关闭面板
 */
internal fun cancelFilters(
    viewModel: GroupMatchViewModel,
    filterProvince: State<String>, localProvince: MutableState<String>,
    filterMinAge: State<String>, localMinAge: MutableState<String>,
    filterMaxAge: State<String>, localMaxAge: MutableState<String>,
    filterEducation: State<String>, localEducation: MutableState<String>,
    filterMinHeight: State<String>, localMinHeight: MutableState<String>,
    filterMaxHeight: State<String>, localMaxHeight: MutableState<String>,
    filterMaritalStatus: State<String>, localMaritalStatus: MutableState<String>,
) {
    // In each pair the applied state comes first and the draft second. restoreDrafts relies on
    // that order to copy in the right direction.
    restoreDrafts(
        filterProvince to localProvince, filterMinAge to localMinAge, filterMaxAge to localMaxAge,
        filterEducation to localEducation, filterMinHeight to localMinHeight,
        filterMaxHeight to localMaxHeight, filterMaritalStatus to localMaritalStatus,
    )
    viewModel.closeFilters()
}

/**
 * 婚缘速配选会员步骤的取消筛选，同 cancelFilters
 */
internal fun memberSelectStepCancelFilters(
    viewModel: MarriageMatchViewModel,
    filterProvince: State<String>, localProvince: MutableState<String>,
    filterMinAge: State<String>, localMinAge: MutableState<String>,
    filterMaxAge: State<String>, localMaxAge: MutableState<String>,
    filterEducation: State<String>, localEducation: MutableState<String>,
    filterMinHeight: State<String>, localMinHeight: MutableState<String>,
    filterMaxHeight: State<String>, localMaxHeight: MutableState<String>,
    filterMaritalStatus: State<String>, localMaritalStatus: MutableState<String>,
) {
    // This matches cancelFilters, except that closeFilters is called on MarriageMatchViewModel.
    restoreDrafts(
        filterProvince to localProvince, filterMinAge to localMinAge, filterMaxAge to localMaxAge,
        filterEducation to localEducation, filterMinHeight to localMinHeight,
        filterMaxHeight to localMaxHeight, filterMaritalStatus to localMaritalStatus,
    )
    viewModel.closeFilters()
}

private fun restoreDrafts(vararg pairs: Pair<State<String>, MutableState<String>>) {
    // Each draft is overwritten with its applied value. For example, applied min age "25" and
    // draft "30" leaves the draft at "25".
    pairs.forEach { (applied, draft) -> draft.value = applied.value }
}

/** 学历、婚姻状况筛选选项（与资料页取值一致） */
internal val EDUCATION_OPTIONS = listOf("高中及以下", "大专", "本科", "硕士", "博士")
/**
 * Filter values are plain display strings, so they must match the stored profile values exactly.
 */
internal val MARITAL_STATUS_OPTIONS = listOf("未婚", "离异", "丧偶")

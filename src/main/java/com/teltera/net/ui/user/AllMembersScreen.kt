/*
 * Lists members from AllMembersViewModel, narrows them on screen by a nickname search and a filter
 * panel, and opens a detail dialog for the member tapped. The view model holds the keyword and the
 * applied filters. The panel edits separate local copies, which reach the view model only through
 * applyFilters, while cancelFilters copies the applied values back over them. filterMembers runs
 * on every composition over the full member list with the applied values, and memberSummary builds
 * each row's second line. AllMembersDetail shows the member and report dialogs from the view
 * model's selection state.
 */
package com.teltera.net.ui.user

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.teltera.net.data.model.User
import com.teltera.net.ui.components.MemberDetailDialog

/** Filter choices; the same values the profile options offer. */
private val EDUCATION_OPTIONS = listOf("高中及以下", "大专", "本科", "硕士", "博士")
/**
 * The chips compare these strings with User.education and User.maritalStatus by exact equality, so
 * any change here must match the stored values character for character.
 */
private val MARITAL_STATUS_OPTIONS = listOf("未婚", "离异", "丧偶")

/**
 * 全部会员：异性会员列表，昵称搜索，筛选（现居地、年龄、学历、身高、婚姻状况），点击查看会员详情。
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun AllMembersScreen(
    onBackClick: () -> Unit,
    onUserClick: (Long) -> Unit,
    onMarriageClick: (User) -> Unit,
    onMessageClick: (User) -> Unit,
    onNavigateToAuth: () -> Unit,
    viewModel: AllMembersViewModel = hiltViewModel()
) {
    // The context is only used to show toasts.
    val context = LocalContext.current
    val members = viewModel.members.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val showFilters = viewModel.showFilters.collectAsState()
    val searchKeyword = viewModel.searchKeyword.collectAsState()
    val toastMessage = viewModel.toastMessage.collectAsState()
    // These are the applied filters, the values that decide which members the list shows.
    val filterProvince = viewModel.filterProvince.collectAsState()
    val filterMinAge = viewModel.filterMinAge.collectAsState()
    val filterMaxAge = viewModel.filterMaxAge.collectAsState()
    val filterEducation = viewModel.filterEducation.collectAsState()
    val filterMinHeight = viewModel.filterMinHeight.collectAsState()
    val filterMaxHeight = viewModel.filterMaxHeight.collectAsState()
    val filterMaritalStatus = viewModel.filterMaritalStatus.collectAsState()
    // These are the panel's editable copies. They start empty and stay apart from the applied
    // filters, so typing in the panel leaves the list unchanged until ApplyFiltersAction passes
    // them on. They are remembered, so they survive recomposition but not leaving the screen.
    val localProvince = remember { mutableStateOf("") }
    val localMinAge = remember { mutableStateOf("") }
    val localMaxAge = remember { mutableStateOf("") }
    val localEducation = remember { mutableStateOf("") }
    val localMinHeight = remember { mutableStateOf("") }
    val localMaxHeight = remember { mutableStateOf("") }
    val localMaritalStatus = remember { mutableStateOf("") }

    // The effect restarts only when the message value changes. After a message is shown it is
    // handed back through clearToastMessage, and the next message then shows once.
    LaunchedEffect(toastMessage.value) {
        toastMessage.value?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToastMessage()
        }
    }

    // Only the applied values are passed here and none of the local ones. Each recomposition
    // filters the whole list again, so a new keyword or newly applied filters take effect at once.
    val filteredMembers = filterMembers(
        members.value, searchKeyword.value, filterProvince.value, filterMinAge.value, filterMaxAge.value,
        filterEducation.value, filterMinHeight.value, filterMaxHeight.value, filterMaritalStatus.value
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("全部会员") },
                navigationIcon = { BackButtonIcon(onBackClick)() },
                actions = {
                    IconButton(
                        onClick = ToggleFiltersAction(
                            viewModel, filterProvince, localProvince, filterMinAge, localMinAge, filterMaxAge, localMaxAge,
                            filterEducation, localEducation, filterMinHeight, localMinHeight, filterMaxHeight, localMaxHeight,
                            filterMaritalStatus, localMaritalStatus
                        )
                    ) {
                        // The badge is decided by the view model's own check on the applied
                        // filters. It is not derived from filteredMembers or from the panel's
                        // unapplied edits.
                        BadgedBox(badge = { if (viewModel.hasActiveFilters()) Badge() }) {
                            Icon(Icons.Default.FilterList, contentDescription = "筛选")
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The field shows the view model's keyword, so the text changes only through the
            // callback built by SearchKeywordChanged. Unlike the panel, the search has no apply
            // step.
            OutlinedTextField(
                value = searchKeyword.value,
                onValueChange = SearchKeywordChanged(viewModel),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("搜索昵称") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                trailingIcon = { ClearSearchIcon(searchKeyword, viewModel)() },
                singleLine = true
            )
            // The card and the list Box below both have weight 1f. The card uses fill = false, so
            // a short panel takes only the height it needs, and a tall one gets at most half of
            // the height left under the search field.
            if (showFilters.value) {
                // Scrolls when the screen is too short for the whole panel.
                Card(modifier = Modifier.fillMaxWidth().weight(1f, fill = false).padding(horizontal = 16.dp)) {
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()).padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // This is free text; filterMembers trims it and matches it as a
                        // case-insensitive substring of province or city.
                        OutlinedTextField(
                            value = localProvince.value,
                            onValueChange = LocalProvinceChanged(localProvince),
                            label = { Text("现居地") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // The age and height bounds are kept as raw text; their parsing happens
                        // only in filterMembers.
                        RangeFields("年龄", localMinAge, LocalMinAgeChanged(localMinAge), localMaxAge, LocalMaxAgeChanged(localMaxAge))
                        RangeFields("身高", localMinHeight, LocalMinHeightChanged(localMinHeight), localMaxHeight, LocalMaxHeightChanged(localMaxHeight))
                        Text("学历", style = MaterialTheme.typography.bodyMedium)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // A chip shows as selected only while the local value equals that
                            // option, so at most one education option is selected at a time.
                            EDUCATION_OPTIONS.forEach { option ->
                                FilterChip(
                                    selected = localEducation.value == option,
                                    onClick = EducationOptionToggle(option, localEducation),
                                    label = { EducationOptionLabel(option)() }
                                )
                            }
                        }
                        Text("婚姻状况", style = MaterialTheme.typography.bodyMedium)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // This works like the education chips: one string in
                            // localMaritalStatus, compared against each option.
                            MARITAL_STATUS_OPTIONS.forEach { option ->
                                FilterChip(
                                    selected = localMaritalStatus.value == option,
                                    onClick = MaritalStatusOptionToggle(option, localMaritalStatus),
                                    label = { MaritalStatusOptionLabel(option)() }
                                )
                            }
                        }
                        // Cancel gets both the applied and local states, Reset gets only the local
                        // ones, and Apply gets the local ones plus the view model. So Reset alone
                        // never changes the applied filters or the list.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                            TextButton(
                                onClick = CancelFiltersAction(
                                    viewModel, filterProvince, localProvince, filterMinAge, localMinAge, filterMaxAge, localMaxAge,
                                    filterEducation, localEducation, filterMinHeight, localMinHeight, filterMaxHeight,
                                    localMaxHeight, filterMaritalStatus, localMaritalStatus
                                )
                            ) { Text("取消") }
                            // The weighted spacer pushes Reset and Apply to the right end, away
                            // from Cancel.
                            Spacer(Modifier.weight(1f))
                            OutlinedButton(
                                onClick = ResetLocalFiltersAction(
                                    localProvince, localMinAge, localMaxAge, localEducation, localMinHeight, localMaxHeight,
                                    localMaritalStatus
                                )
                            ) { Text("重置") }
                            Button(
                                onClick = ApplyFiltersAction(
                                    viewModel, localProvince, localMinAge, localMaxAge, localEducation, localMinHeight,
                                    localMaxHeight, localMaritalStatus
                                )
                            ) { Text("应用") }
                        }
                    }
                }
            }
            // The weight gives the list the height left below the search field and, when open, the
            // panel.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                when {
                    // The spinner shows only while loading with no members yet; a reload over a
                    // list that is already filled keeps that list visible.
                    isLoading.value && members.value.isEmpty() -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                    // The message tells an empty source list apart from one that the keyword or
                    // filters emptied, for example when ten members all fail the age bounds.
                    filteredMembers.isEmpty() -> Text(
                        if (members.value.isEmpty()) "暂无会员" else "没有符合条件的会员",
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        content = MemberListContent(filteredMembers, onMemberClick = { viewModel.loadMemberDetail(it) })
                    )
                }
            }
        }
    }

    // This sits outside the Scaffold and is composed after it, so its dialogs draw above the whole
    // screen.
    AllMembersDetail(viewModel, onUserClick, onMarriageClick, onMessageClick, onNavigateToAuth)
}

/**
 * Two number fields in a row, labelled by prefixing 最小 or 最大 to the label. KeyboardType.Number
 * only picks the keyboard and does not block other characters, which is why filterMembers parses
 * with toIntOrNull.
 */
@Composable
private fun RangeFields(
    label: String,
    min: State<String>,
    onMinChange: (String) -> Unit,
    max: State<String>,
    onMaxChange: (String) -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = min.value, onValueChange = onMinChange, label = { Text("最小$label") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.weight(1f)
        )
        Text("-")
        OutlinedTextField(
            value = max.value, onValueChange = onMaxChange, label = { Text("最大$label") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.weight(1f)
        )
    }
}

/** One row of the member list: avatar, nickname, and age, height, education and location. */
@Composable
fun MemberListItem(user: User, onClick: () -> Unit) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(52.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center
            ) {
                // Without an avatar URL, the circle shows the nickname's first character. If the
                // nickname is null or empty, firstOrNull gives null and the letter U is shown
                // instead.
                if (user.avatar != null) {
                    AsyncImage(model = user.avatar, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    Text((user.nickname?.firstOrNull() ?: 'U').toString(), color = MaterialTheme.colorScheme.onPrimaryContainer)
                }
            }
            Spacer(Modifier.width(12.dp))
            Column {
                // A null nickname shows as 匿名用户 here, while an empty one shows as blank text.
                Text(user.nickname ?: "匿名用户", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    memberSummary(user),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        HorizontalDivider()
    }
}

/**
 * Builds the row's second line from the fields that are present, joined by " · ". For example, age
 * 28, height 170, education 本科, no marital status, province 广东 and city 深圳 give "28岁 · 170cm · 本科
 * · 广东 深圳". When province and city are both null, the empty join becomes null and is dropped, so
 * no stray separator appears. A user with none of these fields gets an empty string.
 */
internal fun memberSummary(user: User): String = listOfNotNull(
    user.age?.let { "${it}岁" },
    user.height?.let { "${it}cm" },
    user.education,
    user.maritalStatus,
    listOfNotNull(user.province, user.city).joinToString(" ").ifEmpty { null }
).joinToString(" · ")

/**
 * The members shown: the nickname keyword, then the applied filters as GroupMatchViewModel
 * applies them. The place text matches province or city as a substring; a bound that is not a
 * number is ignored; a member without age or height fails any bound on it; education and marital
 * status must match exactly.
 */
internal fun filterMembers(
    members: List<User>,
    keyword: String,
    province: String,
    minAge: String,
    maxAge: String,
    education: String,
    minHeight: String,
    maxHeight: String,
    maritalStatus: String
): List<User> {
    // Trimming means a keyword of only spaces counts as no keyword. A bound such as " 25 " parses
    // to 25, while "abc" or "" gives null, and a null bound is skipped.
    val key = keyword.trim()
    val place = province.trim()
    val ageFrom = minAge.trim().toIntOrNull()
    val ageTo = maxAge.trim().toIntOrNull()
    val heightFrom = minHeight.trim().toIntOrNull()
    val heightTo = maxHeight.trim().toIntOrNull()
    // The checks run in order, and the first failing one drops the member. The result keeps the
    // source order.
    return members.filter { member ->
        if (key.isNotEmpty() && member.nickname?.contains(key, ignoreCase = true) != true) return@filter false
        // One match is enough: with a place of 州, a province of 广东 and a city of 广州 pass through
        // the city.
        if (place.isNotEmpty() && member.province?.contains(place, ignoreCase = true) != true &&
            member.city?.contains(place, ignoreCase = true) != true) return@filter false
        // A missing age counts as 0 against the minimum and 999 against the maximum. For example,
        // with bounds 25 to 40, a member without an age fails the minimum check (0 < 25).
        if (ageFrom != null && (member.age ?: 0) < ageFrom) return@filter false
        if (ageTo != null && (member.age ?: 999) > ageTo) return@filter false
        // Education and marital status are compared exactly and without trimming, which works
        // because their values come from the fixed chip options.
        if (education.isNotEmpty() && member.education != education) return@filter false
        if (heightFrom != null && (member.height ?: 0) < heightFrom) return@filter false
        if (heightTo != null && (member.height ?: 999) > heightTo) return@filter false
        if (maritalStatus.isNotEmpty() && member.maritalStatus != maritalStatus) return@filter false
        true
    }
}

/** Writes the panel's values into the applied filters and closes the panel. */
internal fun applyFilters(
    viewModel: AllMembersViewModel,
    localProvince: MutableState<String>,
    localMinAge: MutableState<String>,
    localMaxAge: MutableState<String>,
    localEducation: MutableState<String>,
    localMinHeight: MutableState<String>,
    localMaxHeight: MutableState<String>,
    localMaritalStatus: MutableState<String>
) {
    // The raw panel text is passed unparsed, so an invalid number is stored as it is and only
    // ignored later by filterMembers.
    viewModel.setFilterProvince(localProvince.value)
    viewModel.setFilterMinAge(localMinAge.value)
    viewModel.setFilterMaxAge(localMaxAge.value)
    viewModel.setFilterEducation(localEducation.value)
    viewModel.setFilterMinHeight(localMinHeight.value)
    viewModel.setFilterMaxHeight(localMaxHeight.value)
    viewModel.setFilterMaritalStatus(localMaritalStatus.value)
    // This runs after all seven setters, so the panel closes only once every applied value has
    // been replaced.
    viewModel.closeFilters()
}

/** Drops the panel's edits (back to the applied filters) and closes the panel. */
internal fun cancelFilters(
    viewModel: AllMembersViewModel,
    filterProvince: State<String>, localProvince: MutableState<String>,
    filterMinAge: State<String>, localMinAge: MutableState<String>,
    filterMaxAge: State<String>, localMaxAge: MutableState<String>,
    filterEducation: State<String>, localEducation: MutableState<String>,
    filterMinHeight: State<String>, localMinHeight: MutableState<String>,
    filterMaxHeight: State<String>, localMaxHeight: MutableState<String>,
    filterMaritalStatus: State<String>, localMaritalStatus: MutableState<String>
) {
    // The copy comes before closing, so the next time the panel opens it shows the applied values
    // rather than the dropped edits.
    syncLocalFromViewModel(
        filterProvince, localProvince, filterMinAge, localMinAge, filterMaxAge, localMaxAge, filterEducation,
        localEducation, filterMinHeight, localMinHeight, filterMaxHeight, localMaxHeight, filterMaritalStatus,
        localMaritalStatus
    )
    viewModel.closeFilters()
}

/** Copies the applied filters into the panel's editable values. */
internal fun syncLocalFromViewModel(
    filterProvince: State<String>, localProvince: MutableState<String>,
    filterMinAge: State<String>, localMinAge: MutableState<String>,
    filterMaxAge: State<String>, localMaxAge: MutableState<String>,
    filterEducation: State<String>, localEducation: MutableState<String>,
    filterMinHeight: State<String>, localMinHeight: MutableState<String>,
    filterMaxHeight: State<String>, localMaxHeight: MutableState<String>,
    filterMaritalStatus: State<String>, localMaritalStatus: MutableState<String>
) {
    // This overwrites every local edit unconditionally, one field at a time, with no merging.
    localProvince.value = filterProvince.value
    localMinAge.value = filterMinAge.value
    localMaxAge.value = filterMaxAge.value
    localEducation.value = filterEducation.value
    localMinHeight.value = filterMinHeight.value
    localMaxHeight.value = filterMaxHeight.value
    localMaritalStatus.value = filterMaritalStatus.value
}

/** The member picked from the list, in the shared member dialog; a report goes through ReportDialog. */
@Composable
private fun AllMembersDetail(
    viewModel: AllMembersViewModel,
    onUserClick: (Long) -> Unit,
    onMarriageClick: (User) -> Unit,
    onMessageClick: (User) -> Unit,
    onNavigateToAuth: () -> Unit
) {
    val member = viewModel.selectedMember.collectAsState().value
    val currentUser = viewModel.currentUser.collectAsState().value
    val blockedUserIds = viewModel.blockedUserIds.collectAsState().value
    val showReportDialog = viewModel.showReportDialog.collectAsState().value
    val reportReasons = viewModel.reportReasons.collectAsState().value

    // The member dialog is hidden while the report dialog is shown. If selectedMember is still set
    // when the report flag turns false, the member dialog comes back.
    if (member != null && !showReportDialog) {
        // A member counts as blocked if the member record says so or the id is in the view model's
        // blocked set. The set can reflect a block made after the member was loaded.
        val blocked = member.isBlocked || member.id in blockedUserIds
        MemberDetailDialog(
            member = member,
            currentUserRealNameVerified = currentUser?.realNameVerified == true,
            isBlocked = blocked,
            onDismiss = viewModel::clearSelectedMember,
            onToggleFollow = viewModel::toggleFollow,
            onReport = viewModel::showReportDialog,
            onToggleBlock = { if (blocked) viewModel.unblockUser(it) else viewModel.blockUser(it) },
            onViewProfile = { viewModel.clearSelectedMember(); onUserClick(it) },
            onSpeedMatch = { viewModel.clearSelectedMember(); onMarriageClick(it) },
            onSendMessage = { viewModel.clearSelectedMember(); onMessageClick(it) },
            onNavigateToAuth = { viewModel.clearSelectedMember(); onNavigateToAuth() }
        )
    }

    // The result comes back as a toast, so the dialog closes on submit.
    ReportDialog(
        showReportDialog,
        { viewModel.dismissReportDialog() },
        { reason, description ->
            viewModel.reportUser(reason, description)
            viewModel.dismissReportDialog()
        },
        reasons = reportReasons
    )
}

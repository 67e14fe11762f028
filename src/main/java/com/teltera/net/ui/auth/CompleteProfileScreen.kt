/*
 * Collects a new user's profile in two steps on one screen. Step 0 takes the required basic fields
 * and only advances once they pass a local check. Step 1 takes optional details, and submit sends
 * everything to AuthViewModel.completeProfile. Every field is plain remembered state, so values
 * survive switching steps. An effect that watches uiState calls onCompleteClick on
 * CompleteProfileSuccess. The form appears only once the server's option lists have loaded, and
 * the private chip and dropdown helpers turn those OptionItem lists into selections, reading
 * numeric values as Int and other values as text.
 */
package com.teltera.net.ui.auth

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.data.model.OptionItem

/**
 * 完善资料（两步）：基本信息（必填）→ 详细资料（选填），完成后进入主页
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CompleteProfileScreen(
    onCompleteClick: () -> Unit,
    onNavigateBack: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    val profileOptions by viewModel.profileOptions.collectAsState()
    val optionsLoading by viewModel.optionsLoading.collectAsState()
    // Copied into a local val so the null check below can smart-cast it; a delegated property
    // cannot be smart-cast.
    val options = profileOptions

    // Only 0 (basic) and 1 (details) are ever set: onNext moves to 1 and the back arrow moves down
    // again.
    val currentStep = remember { mutableIntStateOf(0) }
    // None of these are cleared when the step changes; step 1 just stops drawing the step-0
    // fields, so going back shows earlier input intact.
    val nickname = remember { mutableStateOf("") }
    val realName = remember { mutableStateOf("") }
    val selectedGender = remember { mutableStateOf<Int?>(null) }
    val age = remember { mutableStateOf("") }
    val maritalStatus = remember { mutableStateOf("") }
    val province = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val education = remember { mutableStateOf("") }
    // Null until a year is picked from the dropdown, which hands it back as text that is parsed
    // with toInt.
    val birthYear = remember { mutableStateOf<Int?>(null) }
    val height = remember { mutableStateOf("") }
    // Null means not answered, which differs from false and is passed on as null.
    val hasChildren = remember { mutableStateOf<Boolean?>(null) }
    val selectedChildrenStatus = remember { mutableStateOf<Int?>(null) }
    val selectedIncome = remember { mutableStateOf<Int?>(null) }
    val occupationText = remember { mutableStateOf("") }
    val addressText = remember { mutableStateOf("") }
    val selectedBodyType = remember { mutableStateOf<Int?>(null) }
    val selectedHousing = remember { mutableStateOf<Int?>(null) }
    val hasCar = remember { mutableStateOf<Boolean?>(null) }
    // Kept in the order chosen; an empty list is turned into null on submit.
    val selectedPersonality = remember { mutableStateOf<List<String>>(emptyList()) }
    val selectedHobbies = remember { mutableStateOf<List<String>>(emptyList()) }
    val datingDeclarationText = remember { mutableStateOf("") }
    val bioText = remember { mutableStateOf("") }
    val interestsText = remember { mutableStateOf("") }

    // Keyed on Unit, so options load once each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadProfileOptions() }
    // Re-runs whenever uiState is replaced; only CompleteProfileSuccess leads on, and other states
    // keep the user here.
    LaunchedEffect(uiState.value) {
        if (uiState.value is AuthUiState.CompleteProfileSuccess) onCompleteClick()
    }

    // Reached only from step 1, after onNext accepted step 0, so on this path age always parses
    // and gender is set, and the ?: 0 fallbacks are not used. Optional text goes through ifEmpty,
    // so "" becomes null but "  " is passed as typed. An empty height becomes null, and empty tag
    // lists become null.
    val onSubmit = {
        viewModel.completeProfile(
            nickname = nickname.value,
            realName = realName.value,
            gender = selectedGender.value ?: 0,
            age = age.value.toIntOrNull() ?: 0,
            maritalStatus = maritalStatus.value,
            province = province.value,
            city = city.value,
            education = education.value.ifEmpty { null },
            address = addressText.value.ifEmpty { null },
            hasChildren = hasChildren.value,
            childrenStatus = selectedChildrenStatus.value,
            birthYear = birthYear.value,
            height = height.value.toIntOrNull(),
            monthlyIncome = selectedIncome.value,
            occupation = occupationText.value.ifEmpty { null },
            datingDeclaration = datingDeclarationText.value.ifEmpty { null },
            bodyType = selectedBodyType.value,
            housingStatus = selectedHousing.value,
            carStatus = hasCar.value,
            personalityTraits = selectedPersonality.value.ifEmpty { null },
            hobbies = selectedHobbies.value.ifEmpty { null },
            bio = bioText.value.ifEmpty { null },
            interests = interestsText.value.ifEmpty { null }
        )
    }
    // Checks only the basic fields. A blank nickname, no gender, an age that is not a number, or
    // an empty marital status, province or city shows a toast and keeps step 0. Real name and
    // birth year are not required. Example: age "" gives toIntOrNull() == null, so the toast
    // shows.
    val onNext = {
        if (nickname.value.isBlank() || selectedGender.value == null || age.value.toIntOrNull() == null ||
            maritalStatus.value.isEmpty() || province.value.isEmpty() || city.value.isEmpty()
        ) {
            Toast.makeText(context, "请填写完整的基本信息", Toast.LENGTH_SHORT).show()
        } else {
            currentStep.intValue = 1
        }
    }

    // The back arrow first steps from details back to basic info, and calls onNavigateBack only on
    // step 0.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { StepTitle(currentStep)() },
                navigationIcon = {
                    IconButton(onClick = { if (currentStep.intValue > 0) currentStep.intValue-- else onNavigateBack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                }
            )
        },
        bottomBar = {
            val isLoading = uiState.value is AuthUiState.Loading
            Button(
                onClick = if (currentStep.intValue == 0) onNext else BottomButtonSubmit(onSubmit),
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            ) {
                // The button is disabled while uiState is Loading; step 0 shows a fixed label, and
                // on step 1 the label depends on loading and is invoked with the button's
                // RowScope.
                if (currentStep.intValue == 0) Text("下一步") else BottomButtonLabel(isLoading)(this)
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // If loading ended with options still null, only any error text is drawn. The bottom
            // button remains, and step 0's check keeps failing on the empty fields.
            if (options == null) {
                if (optionsLoading) CircularProgressIndicator()
            } else if (currentStep.intValue == 0) {
                ProfileTextField("昵称", nickname, NicknameChange(nickname))
                ProfileTextField("真实姓名", realName, RealNameChange(realName))
                // Gender values arrive as Gson Doubles and are compared as Int, so 1.0 matches a
                // stored 1.
                IntOptionChips("性别", options.genders, selectedGender, GenderChange(selectedGender))
                // Only all-digit input is kept. "" passes all(), so the field can be cleared,
                // while "2a" is dropped and the old value stays.
                ProfileTextField("年龄", age, { v -> if (v.all(Char::isDigit)) age.value = v }, KeyboardType.Number)
                OptionDropdown("出生年份", birthYear.value?.toString() ?: "", options.birthYears.map { it.toString() }) {
                    birthYear.value = it.toInt()
                }
                // Single choice with no toggle-off: tapping the chosen chip stores the same text
                // again. text() is the string value or, for numbers, the label.
                OptionChips("婚姻状况", options.maritalStatuses, { it.text() == maritalStatus.value }) {
                    maritalStatus.value = it.text()
                }
                // Clearing the city on every province pick stops a city from another province
                // staying selected.
                OptionDropdown("省份", province.value, options.provinces.map { it.label }) {
                    province.value = it
                    city.value = ""
                }
                // Cities are looked up by the province label stored above; with no province or an
                // unknown one, the menu is empty.
                OptionDropdown("城市", city.value, options.cities[province.value] ?: emptyList()) { city.value = it }
            } else {
                OptionChips("学历", options.educationLevels, { it.text() == education.value }) { education.value = it.text() }
                ProfileTextField("身高(cm)", height, { v -> if (v.all(Char::isDigit)) height.value = v }, KeyboardType.Number)
                // These two items are built here with Boolean values, so BooleanChips' cast always
                // succeeds for them.
                BooleanChips("是否有子女", listOf(OptionItem(true, "有"), OptionItem(false, "无")), hasChildren, HasChildrenChange(hasChildren))
                IntOptionChips("子女情况", options.childrenStatus, selectedChildrenStatus, ChildrenStatusChange(selectedChildrenStatus))
                IntOptionChips("月收入", options.incomeLevels, selectedIncome, IncomeChange(selectedIncome))
                ProfileTextField("职业", occupationText, OccupationChange(occupationText))
                ProfileTextField("居住地址", addressText, AddressChange(addressText))
                IntOptionChips("体型", options.bodyTypes, selectedBodyType, BodyTypeChange(selectedBodyType))
                IntOptionChips("住房情况", options.housingStatuses, selectedHousing, HousingChange(selectedHousing))
                // These options come from the server; a chip whose value is not a Boolean selects
                // null when tapped.
                BooleanChips("购车情况", options.carStatuses, hasCar, HasCarChange(hasCar))
                // Tapping toggles that option's text in or out of the list.
                MultiOptionChips("性格特点", options.personalityTraits, selectedPersonality, PersonalityChange(selectedPersonality))
                MultiOptionChips("兴趣爱好", options.hobbies, selectedHobbies, HobbiesChange(selectedHobbies))
                ProfileTextField("交友宣言", datingDeclarationText, DatingDeclarationChange(datingDeclarationText))
                ProfileTextField("个人介绍", bioText, BioChange(bioText))
                ProfileTextField("兴趣", interestsText, InterestsChange(interestsText))
            }
            (uiState.value as? AuthUiState.Error)?.let { ErrorText(it.message) }
        }
    }
}

/**
 * Each setter only assigns; the digit filters for age and height live in the inline lambdas above,
 * not here.
 */
internal fun setNickname(state: MutableState<String>, value: String) { state.value = value }
internal fun setRealName(state: MutableState<String>, value: String) { state.value = value }
internal fun setAddress(state: MutableState<String>, value: String) { state.value = value }
internal fun setOccupation(state: MutableState<String>, value: String) { state.value = value }
internal fun setBio(state: MutableState<String>, value: String) { state.value = value }
internal fun setDatingDeclaration(state: MutableState<String>, value: String) { state.value = value }
internal fun setInterests(state: MutableState<String>, value: String) { state.value = value }
internal fun setGender(state: MutableState<Int?>, value: Int?) { state.value = value }
internal fun setBodyType(state: MutableState<Int?>, value: Int?) { state.value = value }
internal fun setChildrenStatus(state: MutableState<Int?>, value: Int?) { state.value = value }
internal fun setHousing(state: MutableState<Int?>, value: Int?) { state.value = value }
internal fun setIncome(state: MutableState<Int?>, value: Int?) { state.value = value }
internal fun setHasCar(state: MutableState<Boolean?>, value: Boolean?) { state.value = value }
internal fun setHasChildren(state: MutableState<Boolean?>, value: Boolean?) { state.value = value }
internal fun setHobbies(state: MutableState<List<String>>, value: List<String>) { state.value = value }
internal fun setPersonality(state: MutableState<List<String>>, value: List<String>) { state.value = value }
internal fun currentStepValue(state: MutableIntState): Int = state.intValue

/** Option values arrive as numbers (Gson reads them as Double) or as strings. */
private fun OptionItem.number(): Int? = (value as? Number)?.toInt()
/**
 * A string value is used as it is; a number or null value falls back to the label, so value 2.0
 * with label L gives L.
 */
private fun OptionItem.text(): String = value as? String ?: label

/**
 * Draws state.value but changes it only through onValueChange, so a handler that ignores input
 * leaves the text unchanged.
 */
@Composable
private fun ProfileTextField(
    label: String,
    state: MutableState<String>,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = onValueChange,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Holds no state of its own: each chip's selection comes from isSelected, and a tap passes the
 * item to onClick. FlowRow wraps the chips onto new lines.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun OptionChips(
    title: String,
    options: List<OptionItem>,
    isSelected: (OptionItem) -> Boolean,
    onClick: (OptionItem) -> Unit
) {
    Text(title, style = MaterialTheme.typography.titleSmall)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option ->
            FilterChip(selected = isSelected(option), onClick = { onClick(option) }, label = { Text(option.label) })
        }
    }
}

/**
 * For numeric values, both the selection test and the stored value go through number(), which
 * truncates, so 2.0 becomes 2.
 */
@Composable
private fun IntOptionChips(title: String, options: List<OptionItem>, state: MutableState<Int?>, onSelect: (Int?) -> Unit) =
    OptionChips(title, options, { it.number() == state.value }) { onSelect(it.number()) }

@Composable
private fun BooleanChips(title: String, options: List<OptionItem>, state: MutableState<Boolean?>, onSelect: (Boolean?) -> Unit) =
    OptionChips(title, options, { it.value == state.value }) { onSelect(it.value as? Boolean) }

/**
 * Membership is checked first, so no duplicates appear. Example: ["a"], then tap b gives
 * ["a","b"], then tap a gives ["b"].
 */
@Composable
private fun MultiOptionChips(
    title: String,
    options: List<OptionItem>,
    state: MutableState<List<String>>,
    onChange: (List<String>) -> Unit
) = OptionChips(title, options, { it.text() in state.value }) {
    onChange(if (it.text() in state.value) state.value - it.text() else state.value + it.text())
}

/**
 * Each call site remembers its own expanded flag. Picking an item reports it and closes the menu;
 * dismissing closes it without a pick.
 */
@Composable
private fun OptionDropdown(label: String, selected: String, items: List<String>, onSelect: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { expanded.value = true }, modifier = Modifier.fillMaxWidth()) {
            // An empty selection shows the prompt form of the label.
            Text(if (selected.isEmpty()) "请选择$label" else "$label：$selected")
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            items.forEach { item ->
                DropdownMenuItem(text = { Text(item) }, onClick = {
                    onSelect(item)
                    expanded.value = false
                })
            }
        }
    }
}

package com.teltera.net.ui.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch

/**
 * 完善资料：基本资料（锁定字段只读）和详细资料，保存后返回。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreenFull(
    onBack: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    val currentUserState = viewModel.currentUser.collectAsState()
    val profileOptionsState = viewModel.profileOptions.collectAsState()
    val isUploading = viewModel.isUploading.collectAsState()
    val updateError = viewModel.updateError.collectAsState()
    val updateSuccess = viewModel.updateSuccess.collectAsState()
    val scope = rememberCoroutineScope()
    val user = currentUserState.value

    // The form is seeded from the loaded user (keyed on its id), so typing is kept across
    // recompositions and a save never sends the empty seeds of a user not yet loaded.
    val key = user?.id
    val selectedGender = remember(key) { mutableStateOf(user?.gender) }
    val province = remember(key) { mutableStateOf(user?.province ?: "") }
    val city = remember(key) { mutableStateOf(user?.city ?: "") }
    val district = remember(key) { mutableStateOf(user?.district ?: "") }
    val nickname = remember(key) { mutableStateOf(user?.nickname ?: "") }
    val selectedChildren = remember(key) { mutableStateOf(user?.childrenStatus) }
    val selectedBirthYear = remember(key) { mutableStateOf(user?.birthYear) }
    val selectedEducation = remember(key) { mutableStateOf(user?.education ?: "") }
    val height = remember(key) { mutableStateOf(user?.height?.toString() ?: "") }
    val selectedMarital = remember(key) { mutableStateOf(user?.maritalStatus) }
    val selectedIncome = remember(key) { mutableStateOf(user?.monthlyIncome) }
    val occupation = remember(key) { mutableStateOf(user?.occupation ?: "") }
    val datingDeclaration = remember(key) { mutableStateOf(user?.datingDeclaration ?: "") }
    val selectedBodyType = remember(key) { mutableStateOf(user?.bodyType) }
    val selectedHousing = remember(key) { mutableStateOf(user?.housingStatus) }
    val selectedCarStatus = remember(key) { mutableStateOf(user?.carStatus) }
    val selectedPersonality = remember(key) { mutableStateOf(user?.personalityTraits ?: emptyList()) }
    val selectedHobbies = remember(key) { mutableStateOf(user?.hobbies ?: emptyList()) }
    val username = remember(key) { mutableStateOf(user?.username ?: "") }
    val originalUsername = remember(key) { mutableStateOf(user?.username ?: "") }
    val lockedFields = user?.lockedFields ?: emptyList()

    LaunchedEffect(Unit) {
        viewModel.loadCurrentUser()
        viewModel.loadProfileOptions()
    }

    // Cleared before leaving, so a later visit does not go back at once.
    LaunchedEffect(updateSuccess.value) {
        if (updateSuccess.value) {
            viewModel.clearUpdateState()
            onBack()
        }
    }

    // The pieces remember their handlers with the state objects they were given, so the form is
    // composed afresh for the loaded user.
    key(key) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("完善资料") },
                    navigationIcon = { EditProfileScreenFullBackButton(onBack) },
                    actions = {
                        TextButton(
                            onClick = {
                                scope.launch {
                                    submitProfileUpdate(
                                        viewModel, username, originalUsername, nickname, lockedFields, selectedGender,
                                        selectedEducation, selectedMarital, province, city, selectedChildren, selectedBirthYear,
                                        height, selectedIncome, occupation, datingDeclaration, selectedBodyType, selectedHousing,
                                        selectedCarStatus, selectedPersonality, selectedHobbies
                                    )
                                }
                            },
                            enabled = !isUploading.value && user != null
                        ) { Text("保存") }
                    }
                )
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                updateError.value?.let { error ->
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                        Text(error, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onErrorContainer)
                    }
                }
                Card(modifier = Modifier.fillMaxWidth()) {
                    with(
                        ColumnContent(
                            lockedFields, currentUserState, profileOptionsState, selectedGender, province, city, district,
                            nickname, selectedChildren, selectedBirthYear, selectedEducation, height, selectedMarital,
                            selectedIncome, occupation, datingDeclaration
                        )
                    ) { invoke() }
                }
                Card(modifier = Modifier.fillMaxWidth()) {
                    DetailSectionContent(
                        selectedBodyType, profileOptionsState, selectedHousing, selectedCarStatus, selectedPersonality, selectedHobbies
                    )(this)
                }
            }
        }
    }
}

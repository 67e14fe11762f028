/*
 * Edits a user's nickname, height, occupation and dating declaration through ProfileViewModel. The
 * view model's flows are collected as Compose state, and the local text fields are seeded from the
 * loaded user. Save launches updateBasicProfile with the current text. When the view model reports
 * success, the screen clears the update state and leaves through onBack. While the update error is
 * non-null it is shown in a card above the fields.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreenBasic(
    onBack: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // collectAsState turns each flow into State, so any new emission recomposes the screen and
    // re-evaluates the seeds, the effects and the enabled flag below.
    val currentUser by viewModel.currentUser.collectAsState()
    val profileOptions by viewModel.profileOptions.collectAsState()
    val birthYears by viewModel.birthYears.collectAsState()
    val isUploading by viewModel.isUploading.collectAsState()
    val updateError by viewModel.updateError.collectAsState()
    val updateSuccess by viewModel.updateSuccess.collectAsState()
    val scope = rememberCoroutineScope()
    
    // Each field is seeded from currentUser once it has loaded (keyed on its id). Later emissions
    // of the same user do not overwrite these values, so what the user types is kept across
    // recompositions.
    var nickname by remember(currentUser?.id) { mutableStateOf(currentUser?.nickname ?: "") }
    // Height is edited as text: a stored 175 seeds "175", and a null height seeds an empty field.
    var height by remember(currentUser?.id) { mutableStateOf(currentUser?.height?.toString() ?: "") }
    var occupation by remember(currentUser?.id) { mutableStateOf(currentUser?.occupation ?: "") }
    var datingDeclaration by remember(currentUser?.id) { mutableStateOf(currentUser?.datingDeclaration ?: "") }
    
    // Runs once when the screen enters composition: loads the user whose fields are edited, and
    // options only if none are held yet.
    LaunchedEffect(Unit) {
        viewModel.loadCurrentUser()
        // This reads profileOptions as it stands at first composition. The effect never reruns, so
        // options arriving later do not cause a second load.
        if (profileOptions == null) {
            viewModel.loadProfileOptions()
        }
    }
    
    // Keyed on the flag, so the effect restarts each time updateSuccess changes and acts only when
    // it becomes true.
    LaunchedEffect(updateSuccess) {
        if (updateSuccess) {
            // The flag is reset before navigating away. If the view model outlives this screen, a
            // true flag left behind would make a later visit pop back straight away.
            viewModel.clearUpdateState()
            onBack()
        }
    }
    
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("编辑资料") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    // Saves the edited basic fields
                    TextButton(
                        onClick = {
                            scope.launch {
                                // The coroutine runs in the composition's scope, so it is
                                // cancelled if the screen leaves composition before the update
                                // finishes.
                                viewModel.updateBasicProfile(
                                    nickname = nickname,
                                    height = height.toIntOrNull(),
                                    occupation = occupation,
                                    datingDeclaration = datingDeclaration
                                )
                            }
                        },
                        // Not before the user has loaded, so a save never sends the empty seeds.
                        enabled = !isUploading && currentUser != null
                    ) {
                        Text("保存")
                    }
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
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The check does not smart-cast updateError because it is a delegated property. That
            // is why the text below still supplies an empty-string fallback.
            if (updateError != null) {
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                    Text(updateError ?: "", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onErrorContainer)
                }
            }
            
            // Each field writes straight into its remembered state, and those values are the ones
            // read when Save is pressed.
            OutlinedTextField(value = nickname, onValueChange = { nickname = it }, modifier = Modifier.fillMaxWidth(), label = { Text("昵称") })
            // Any characters are accepted here; only the toIntOrNull conversion at save time
            // decides whether a number is sent.
            OutlinedTextField(value = height, onValueChange = { height = it }, modifier = Modifier.fillMaxWidth(), label = { Text("身高") })
            OutlinedTextField(value = occupation, onValueChange = { occupation = it }, modifier = Modifier.fillMaxWidth(), label = { Text("职业") })
            // maxLines limits how many lines are visible, not how much text may be entered.
            OutlinedTextField(value = datingDeclaration, onValueChange = { datingDeclaration = it }, modifier = Modifier.fillMaxWidth(), label = { Text("交友宣言") }, maxLines = 3)
            
            // A read-only card with no input: the relationship status is not edited on this
            // screen, and its note points the user to the profile completion step.
            Card {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("感情状态")
                    Text("这些字段已移至完善资料步骤", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
            }
        }
    }
}

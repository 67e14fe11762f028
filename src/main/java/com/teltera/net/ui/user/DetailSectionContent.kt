/*
 * Builds the detail part of a profile form as a padded, evenly spaced column: a title, then body
 * type, housing, car status, personality and hobby selectors. Each selector reads its current
 * value through a get helper from its own state holder. It reports changes through a callback
 * object that writes back to that same holder. Option lists come from one shared profile options
 * state.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.teltera.net.data.model.ProfileOptions

/**
 * Holds no state of its own, since every selection lives in the caller's state holders, so several
 * instances given the same holders show and edit the same values.
 */
internal class DetailSectionContent(
    private val selectedBodyTypeState: MutableState<Int?>,
    private val profileOptionsState: State<ProfileOptions?>,
    private val selectedHousingState: MutableState<Int?>,
    private val selectedCarStatusState: MutableState<Boolean?>,
    private val selectedPersonalityState: MutableState<List<String>>,
    private val selectedHobbiesState: MutableState<List<String>>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "详细资料",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.secondary
            )
            // When profileOptionsState holds null, the safe call passes null as options to each of
            // the four list-based selectors rather than failing.
            BodyTypeSelector(
                selected = getSelectedBodyType(selectedBodyTypeState),
                options = getProfileOptions(profileOptionsState)?.bodyTypes,
                onSelect = remember { OnBodyTypeSelected(selectedBodyTypeState) }
            )
            HousingSelector(
                selected = getSelectedHousing(selectedHousingState),
                options = getProfileOptions(profileOptionsState)?.housingStatuses,
                onSelect = remember { OnHousingSelected(selectedHousingState) }
            )
            CarStatusSelector(
                selected = getSelectedCarStatus(selectedCarStatusState),
                onSelect = remember { OnCarStatusSelected(selectedCarStatusState) }
            )
            PersonalityTraitsSelector(
                selected = getSelectedPersonality(selectedPersonalityState),
                options = getProfileOptions(profileOptionsState)?.personalityTraits,
                onSelect = remember { OnPersonalityChanged(selectedPersonalityState) }
            )
            HobbiesSelector(
                selected = getSelectedHobbies(selectedHobbiesState),
                options = getProfileOptions(profileOptionsState)?.hobbies,
                onSelect = remember { OnHobbiesChanged(selectedHobbiesState) }
            )
        }
    }
}

/*
 * Renders the basic-profile section of a user form as a Compose column, and binds each input to a
 * MutableState supplied by the caller, so every edit is written straight back into that state.
 * Values that are only displayed come from currentUser, and the choice lists come from
 * profileOptions; either may be null. For gender, household location, birth year and marital
 * status, the code asks isFieldLocked with a fixed key and draws a read-only view instead of a
 * selector when the answer is true. Nickname, children, education, height, income, occupation and
 * the dating declaration are always drawn as editable controls.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.teltera.net.data.model.OptionItem
import com.teltera.net.data.model.ProfileOptions
import com.teltera.net.data.model.User

/**
 * Holds no state of its own: every property is a reference to caller-owned state. Writes made in
 * the callbacks below are therefore seen by whoever created those states, and reading .value
 * during composition is what triggers recomposition when they change.
 */
class ColumnContent (
    private val lockedFields: List<String>,
    private val currentUser: State<User?>,
    private val profileOptions: State<ProfileOptions?>,
    private val selectedGender: MutableState<Int?>,
    private val province: MutableState<String>,
    private val city: MutableState<String>,
    private val district: MutableState<String>,
    private val nickname: MutableState<String>,
    private val selectedChildren:  MutableState<Int?>,
    private val selectedBirthYear:  MutableState<Int?>,
    private val selectedEducation: MutableState<String>,
    private val height: MutableState<String>,
    private val selectedMarital: MutableState<String?>,
    private val selectedIncome:  MutableState<Int?>,
    private val occupation: MutableState<String>,
    private val datingDeclaration: MutableState<String>
){
    /**
     * A member extension on ColumnScope, so it can only be called where this object and a
     * ColumnScope are both available as receivers. It lays everything out in its own padded inner
     * Column with 16dp spacing between children.
     */
    @Composable
    operator fun ColumnScope.invoke(){
        // 基本資料
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "基本资料",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.primary
            )
            // The lock notice depends only on the list being non-empty, not on any particular key.
            // The same condition gates the divider and the editable-section caption further down.
            if (lockedFields.isNotEmpty()) {
                Text(
                    text = "以下字段为提交后锁定，不可修改",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            //name status
            LockedTextField("真实姓名", currentUser.value?.realName ?: "", isFieldLocked(lockedFields,"real_name"))
            // gender status
            if (isFieldLocked(lockedFields,"gender")) {
                // Read-only gender row: a weighted label pushes the lock icon and the resolved
                // option label to the end of the row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "性别",
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Icon(
                        imageVector = Icons.Default.Lock,
                        contentDescription = "已锁定",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    )
                    // In the label lookup that follows, an option whose value is 1.0 (a Double)
                    // matches a selectedGender of 1 through toInt(). Because toInt() truncates,
                    // 1.9 would match too. Any other value type never matches, and a missing match
                    // or null options leave the label empty.
                    Spacer(modifier = Modifier.width(4.dp))
                    // option values may arrive as Double or Int
                    Text(profileOptions.value?.genders?.find { item: OptionItem ->
                            when (val value = item.value) {
                                is Double -> value.toInt() == selectedGender.value
                                is Int -> value == selectedGender.value
                                else -> false
                            }
                        }?.label ?: "",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f))
                }
            } else {
                // The selector gets the current value and the option list; its callback assigns
                // into selectedGender, which recomposes this block.
                GenderSelector(selectedGender.value, profileOptions.value?.genders,  onGenderChange = {selectedGender.value = it})
            }

            // 用户戶口類型
            if (isFieldLocked(lockedFields,"province")) {
                // A single key, "province", locks all three location fields. They are then read
                // from currentUser rather than from the province, city and district states.
                LockedTextField("户籍省", currentUser.value?.province ?: "", true)
                LockedTextField("户籍市", currentUser.value?.city ?: "", true)
                LockedTextField("户籍区县", currentUser.value?.district ?: "", true)
            } else {
                // Choosing a new province clears city and district, so a city left over from the
                // previous province is not kept. Changing the city only assigns city and leaves
                // district untouched.
                LocationSelector(province.value, city.value, profileOptions.value?.provinces, profileOptions.value?.cities, onProvinceChange = {province.value = it
                    city.value=""
                    district.value="" },  onCityChange = {city.value = it  })
            }
            // 可修改的資料
            if (lockedFields.isNotEmpty()) {
                // Separates the locked fields above from the editable ones below; it appears only
                // when something is locked.
                Divider(modifier = Modifier.padding(vertical = 8.dp))
                Text(
                    text = "以下可修改",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Free-text single-line field; any string, including an empty one, is stored as typed.
            OutlinedTextField(
                value = nickname.value,
                onValueChange = { nickname.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("昵称") },
                trailingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                singleLine = true
            )

            // 子女情況
            ChildrenStatusSelector(selectedChildren.value, profileOptions.value?.childrenStatus,  onChildrenChange = {selectedChildren.value=it })

            // 出生年份（鎖定或選擇）
            if (isFieldLocked(lockedFields,"birth_year")) {
                // A locked birth year is formatted with a suffix, so 1990 becomes "1990年"; a null
                // year shows an empty field.
                LockedTextField("出生年份", selectedBirthYear.value?.let { "${it}年" } ?: "", true)
            } else {
                // The callback stores whatever Int? the selector passes back, null included.
                BirthYearSelector(selectedBirthYear.value , profileOptions.value?.birthYears, onYearChange = {selectedBirthYear.value=it})
            }

            // 學歷
            EducationSelector(selectedEducation.value,  profileOptions.value?.educationLevels, onEducationChange = {selectedEducation.value=it})

            // 身高
            OutlinedTextField(
                value = height.value,
                onValueChange = { height.value=it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("身高") },
                trailingIcon = { Text("cm") },
                singleLine = true
            )

            // 婚姻狀況
            if (isFieldLocked(lockedFields,"marital_status")) {
                // A locked marital status shows the stored string itself rather than looking up a
                // label in maritalStatuses; null shows as empty.
                LockedTextField("婚姻状况", selectedMarital.value ?: "", true)
            } else {
                // When unlocked, the selector receives the current String? and the status list,
                // and its callback writes the chosen value back into selectedMarital.
                MaritalStatusSelector(selectedMarital.value,  profileOptions.value?.maritalStatuses, onMaritalChange = {selectedMarital.value=it})
            }

            // 收入區間
            IncomeSelector(selectedIncome.value, profileOptions.value?.incomeLevels, onIncomeChange = {selectedIncome.value=it})

            //職業
            OutlinedTextField(
                value = occupation.value,
                onValueChange = { occupation.value=it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("职业") },
                trailingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                singleLine = true
            )

            // 交友宣言
            OutlinedTextField(
                value = datingDeclaration.value,
                onValueChange = { datingDeclaration.value=it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("交友宣言") },
                trailingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                singleLine = false,
                maxLines = 4
            )
        }
    }
}

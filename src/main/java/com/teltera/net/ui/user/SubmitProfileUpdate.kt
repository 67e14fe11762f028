/*
 * Reads every edit-profile field from its Compose state and turns each into the value to submit.
 * It packs those values into an UpdateProfileRequest and passes it to the view model's
 * updateUserProfile. Locked, blank, unparsable or unchanged values become null, while several
 * choice fields pass through exactly as read. Because it is a suspend function, it must run inside
 * a coroutine.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.UpdateProfileRequest

suspend fun submitProfileUpdate(
    viewModel: ProfileViewModel,
    username: MutableState<String>,
    originalUsername: MutableState<String>,
    nickname: MutableState<String>,
    lockedFields: List<String>,
    selectedGender: MutableState<Int?>,
    selectedEducation: MutableState<String>,
    selectedMarital: MutableState<String?>,
    province: MutableState<String>,
    city: MutableState<String>,
    selectedChildren: MutableState<Int?>,
    selectedBirthYear: MutableState<Int?>,
    height: MutableState<String>,
    selectedIncome: MutableState<Int?>,
    occupation: MutableState<String>,
    datingDeclaration: MutableState<String>,
    selectedBodyType: MutableState<Int?>,
    selectedHousing: MutableState<Int?>,
    selectedCarStatus: MutableState<Boolean?>,
    selectedPersonality: MutableState<List<String>>,
    selectedHobbies: MutableState<List<String>>,
) {
    // The username is sent only when it is non-empty and differs from the original. For example,
    // original "lee" with current "lee" gives null, and a current value of "" also gives null.
    val updatedUsername = if (readUsername(username).length > 0 && readUsername(username) != readOriginalUsername(originalUsername)) readUsername(username) else null
    
    // A field named in lockedFields becomes null whatever the user picked; this one is checked
    // under the key "gender".
    val genderToSend = if (isFieldLocked(lockedFields, "gender")) null else readGender(selectedGender)
    
    val nicknameToSend = if (readNickname(nickname).length > 0) readNickname(nickname) else null
    // The lock check comes first, so a locked province is null even when filled in, and an
    // unlocked empty string also becomes null.
    val provinceToSend = if (isFieldLocked(lockedFields, "province")) null else if (readProvince(province).length > 0) readProvince(province) else null
    val cityToSend = if (isFieldLocked(lockedFields, "city")) null else if (readCity(city).length > 0) readCity(city) else null
    val birthYearToSend = if (isFieldLocked(lockedFields, "birth_year")) null else readBirthYear(selectedBirthYear)
    
    // Education, children count, income, body type, housing and car status get no lock or blank
    // check and are sent as read.
    val educationToSend = readEducation(selectedEducation)
    val maritalStatusToSend = if (isFieldLocked(lockedFields, "marital_status")) null else readMarital(selectedMarital)
    val childrenCountToSend = readChildren(selectedChildren)
    // The height text becomes null unless it parses as an Int: "170" gives 170, while "" or
    // "170cm" gives null.
    val heightToSend = readHeight(height).toIntOrNull()
    val incomeToSend = readIncome(selectedIncome)
    val occupationToSend = if (readOccupation(occupation).length > 0) readOccupation(occupation) else null
    val datingDeclarationToSend = if (readDatingDeclaration(datingDeclaration).length > 0) readDatingDeclaration(datingDeclaration) else null
    val bodyTypeToSend = readBodyType(selectedBodyType)
    val housingToSend = readHousing(selectedHousing)
    val carToSend = readCarStatus(selectedCarStatus)
    // An empty tag list becomes null rather than an empty list, and hobbies follow the same rule.
    val personalityTagsToSend = if (readPersonality(selectedPersonality).isNotEmpty()) readPersonality(selectedPersonality) else null
    val hobbyTagsToSend = if (readHobbies(selectedHobbies).isNotEmpty()) readHobbies(selectedHobbies) else null
    
    val request = UpdateProfileRequest(
        nickname = nicknameToSend,
        username = updatedUsername,
        gender = genderToSend,
        education = educationToSend,
        marital_status = maritalStatusToSend,
        province = provinceToSend,
        city = cityToSend,
        children_count = childrenCountToSend,
        birth_year = birthYearToSend,
        height = heightToSend,
        monthly_income = incomeToSend,
        occupation = occupationToSend,
        dating_declaration = datingDeclarationToSend,
        body_type = bodyTypeToSend,
        housing = housingToSend,
        has_car = carToSend,
        personality_tags = personalityTagsToSend,
        hobby_tags = hobbyTagsToSend
    )
    
    // This call only hands the request off; updateUserProfile decides what happens on success or
    // failure.
    viewModel.updateUserProfile(request)
}

package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 完善资料页下拉选项数据模型
 */
data class ProfileOptions(
    @SerializedName("genders")
    val genders: List<OptionItem> = emptyList(),

    @SerializedName("children_status")
    val childrenStatus: List<OptionItem> = emptyList(),

    @SerializedName("education_levels")
    val educationLevels: List<OptionItem> = emptyList(),

    @SerializedName("maritalStatuses")
    val maritalStatuses: List<OptionItem> = emptyList(),

    @SerializedName("income_levels")
    val incomeLevels: List<OptionItem> = emptyList(),

    @SerializedName("body_types")
    val bodyTypes: List<OptionItem> = emptyList(),

    @SerializedName("housing_statuses")
    val housingStatuses: List<OptionItem> = emptyList(),

    @SerializedName("car_statuses")
    val carStatuses: List<OptionItem> = emptyList(),

    @SerializedName("personality_traits")
    val personalityTraits: List<OptionItem> = emptyList(),

    @SerializedName("hobbies")
    val hobbies: List<OptionItem> = emptyList(),

    @SerializedName("birthYears")
    val birthYears: List<Int> = emptyList(),

    @SerializedName("provinces")
    val provinces: List<OptionItem> = emptyList(),

    @SerializedName("cities")
    val cities: Map<String, List<String>> = emptyMap()
)

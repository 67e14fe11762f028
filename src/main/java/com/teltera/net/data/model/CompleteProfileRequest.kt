package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 完善资料请求
 */
data class CompleteProfileRequest(
    @SerializedName("nickname") val nickname: String,
    @SerializedName("real_name") val realName: String = "",
    @SerializedName("gender") val gender: Int,
    @SerializedName("age") val age: Int,
    @SerializedName("marital_status") val maritalStatus: String,
    @SerializedName("province") val province: String,
    @SerializedName("city") val city: String,
    @SerializedName("district") val district: String = "",
    @SerializedName("education") val education: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("has_children") val hasChildren: Boolean? = null,
    @SerializedName("children_status") val childrenStatus: Int? = null,
    @SerializedName("birth_year") val birthYear: Int? = null,
    @SerializedName("height") val height: Int? = null,
    @SerializedName("monthly_income") val monthlyIncome: Int? = null,
    @SerializedName("occupation") val occupation: String? = null,
    @SerializedName("dating_declaration") val datingDeclaration: String? = null,
    @SerializedName("body_type") val bodyType: Int? = null,
    @SerializedName("housing_status") val housingStatus: Int? = null,
    @SerializedName("car_status") val carStatus: Boolean? = null,
    @SerializedName("personality_traits") val personalityTraits: List<String>? = null,
    @SerializedName("hobbies") val hobbies: List<String>? = null,
    @SerializedName("bio") val bio: String? = null,
    @SerializedName("interests") val interests: String? = null
)

package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 修改资料请求（部分更新：为 null 的字段不发送）
 */
data class UpdateProfileRequest(
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("life_photos") val lifePhotos: List<String>? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("gender") val gender: Int? = null,
    @SerializedName("education") val education: String? = null,
    @SerializedName("marital_status") val marital_status: String? = null,
    @SerializedName("province") val province: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("children_status") val children_count: Int? = null,
    @SerializedName("birth_year") val birth_year: Int? = null,
    @SerializedName("height") val height: Int? = null,
    @SerializedName("monthly_income") val monthly_income: Int? = null,
    @SerializedName("occupation") val occupation: String? = null,
    @SerializedName("dating_declaration") val dating_declaration: String? = null,
    @SerializedName("body_type") val body_type: Int? = null,
    @SerializedName("housing_status") val housing: Int? = null,
    @SerializedName("car_status") val has_car: Boolean? = null,
    @SerializedName("personality_traits") val personality_tags: List<String>? = null,
    @SerializedName("hobbies") val hobby_tags: List<String>? = null
)

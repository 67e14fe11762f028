/*
 * Holds one user's profile, mapped from JSON by Gson. Each property is tied to a snake_case JSON
 * key through @SerializedName, so a Kotlin property can be renamed without breaking parsing. For
 * example, realNameVerified reads the key is_verified. The class only carries data and has no
 * behaviour of its own. Lists such as hobbies, lifePhotos and lockedFields stay null when the key
 * is absent.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, User gets equals, hashCode and copy over all of its properties. The
 * parameters without defaults, from nickname through city, must be passed when the object is built
 * in Kotlin code. Gson cannot call a no-argument constructor here, so it skips the Kotlin
 * constructor entirely. As a result, defaults like role = "member" or false are not applied to a
 * parsed object, and a missing key leaves its zero value: null, false, or 0 for id.
 */
data class User(
    @SerializedName("id")
    val id: Long,

    @SerializedName("nickname")
    val nickname: String?,

    @SerializedName("avatar")
    val avatar: String?, // 头像地址

    @SerializedName("gender")
    val gender: Int?, // 性别

    @SerializedName("age")
    val age: Int?, // 年龄

    @SerializedName("is_verified")
    val realNameVerified: Boolean = false, // 是否实名

    @SerializedName("profile_completed")
    val profileCompleted: Boolean = false, // 资料是否完整

    @SerializedName("real_name")
    val realName: String? = null, // 真实姓名

    @SerializedName("education")
    val education: String?, // 学历

    @SerializedName("marital_status")
    val maritalStatus: String?, // 婚姻状况

    @SerializedName("province")
    val province: String?, // 省份

    @SerializedName("city")
    val city: String?, // 城市

    @SerializedName("district")
    val district: String? = null, // 地区

    @SerializedName("children_status")
    val childrenStatus: Int? = null, // 子女情况

    @SerializedName("birth_year")
    val birthYear: Int? = null, // 出生年份

    @SerializedName("height")
    val height: Int? = null, // 身高

    @SerializedName("monthly_income")
    val monthlyIncome: Int? = null, // 月收入

    @SerializedName("occupation")
    val occupation: String? = null, // 职业

    @SerializedName("dating_declaration")
    val datingDeclaration: String? = null, // 交友宣言

    @SerializedName("body_type")
    val bodyType: Int? = null,

    @SerializedName("housing_status")
    val housingStatus: Int? = null,

    @SerializedName("car_status")
    val carStatus: Boolean? = null,

    @SerializedName("personality_traits")
    val personalityTraits: List<String>? = null,

    @SerializedName("hobbies")
    val hobbies: List<String>? = null,

    @SerializedName("address")
    val address: String? = null,

    @SerializedName("bio")
    val bio: String? = null, // 个人介绍

    @SerializedName("role")
    val role: String? = "member", // 角色

    @SerializedName("phone")
    val phone: String? = null, // 手机号

    @SerializedName("username")
    val username: String? = null, // 用户名

    @SerializedName("username_last_modified")
    val usernameLastModified: String? = null, // 用户名上次修改时间

    @SerializedName("life_photos")
    val lifePhotos: List<String>? = null,

    @SerializedName("is_followed")
    val isFollowed: Boolean = false,

    @SerializedName("followed_at")
    val followedAt: Long = 0L,

    @SerializedName("is_blocked")
    val isBlocked: Boolean = false, // 是否已拉黑

    @SerializedName("locked_fields")
    val lockedFields: List<String>? = null // 被锁定的字段列表
)

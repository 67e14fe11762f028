/*
 * Renders a user's profile as a titled column of labelled rows in Compose, with "未设置" shown
 * wherever a value is missing. The class holds a User and a State of profile options, and calling
 * the instance as a function during composition emits the title and then one ProfileInfoRow per
 * field. Most fields are printed directly or with a unit. Children status and monthly income are
 * numeric codes that are looked up in the options and shown by their labels, with matchesOption
 * comparing option values of any Number type. Because the options State is read during
 * composition, the coded rows are drawn again once the options arrive.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.teltera.net.data.model.ProfileOptions
import com.teltera.net.data.model.User

import java.util.Calendar

class ProfileScreenLambda(
    private val user: User,
    private val profileOptions: State<ProfileOptions?>
) {

    // Option values may arrive as Int, Double or another Number type
    private fun matchesOption(value: Any?, target: Int): Boolean = when (value) {
        is Int -> value == target
        is Double -> value.toInt() == target
        is Number -> value.toInt() == target
        else -> false
    }

    /**
     * Invoking the instance inside a composable draws the whole card; reading profileOptions.value
     * here is what makes the coded rows update when the options load.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "基本资料",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )

            // The username is shown first; the phone number is used only when there is no
            // username.
            ProfileInfoRow(
                icon = Icons.Default.Person,
                label = "用户账号",
                value = user.username ?: user.phone ?: "未设置"
            )

            // Long nicknames are cut to 16 characters with no ellipsis added.
            ProfileInfoRow(
                icon = Icons.Filled.Person,
                label = "昵称",
                value = user.nickname?.take(16) ?: "未设置"
            )

            // Only the value 1 maps to 男; every other non-null value is shown as 女.
            ProfileInfoRow(
                icon = Icons.Filled.Person,
                label = "性别",
                value = user.gender?.let { if (it == 1) "男" else "女" } ?: "未设置"
            )

            // The placeholder appears both when no status is stored and when the options are not
            // loaded yet or contain no matching value.
            ProfileInfoRow(
                icon = Icons.Filled.Person,
                label = "子女情况",
                value = user.childrenStatus?.let { status ->
                    profileOptions.value?.childrenStatus?.find { matchesOption(it.value, status) }?.label ?: "未设置"
                } ?: "未设置"
            )

            val birthYear = user.birthYear
            // A stored birth year takes precedence over the stored age. Only years are subtracted,
            // so before the birthday in the current year the result is one higher than the exact
            // age.
            val ageValue = if (birthYear != null) {
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                currentYear - birthYear
            } else {
                user.age
            }

            ProfileInfoRow(
                icon = Icons.Filled.DateRange,
                label = "年龄",
                value = ageValue?.let { "${it}岁" } ?: "未设置"
            )

            ProfileInfoRow(
                icon = Icons.Filled.Star,
                label = "学历",
                value = user.education ?: "未设置"
            )

            ProfileInfoRow(
                icon = Icons.Filled.Person,
                label = "身高",
                value = user.height?.let { "${it}厘米" } ?: "未设置"
            )

            ProfileInfoRow(
                icon = Icons.Filled.Favorite,
                label = "婚姻状况",
                value = user.maritalStatus ?: "未设置"
            )

            // The income code is resolved to a label the same way as children status, with the
            // same placeholder when there is no match.
            ProfileInfoRow(
                icon = Icons.Filled.Star,
                label = "月收入",
                value = user.monthlyIncome?.let { income ->
                    profileOptions.value?.incomeLevels?.find { matchesOption(it.value, income) }?.label ?: "未设置"
                } ?: "未设置"
            )

            ProfileInfoRow(
                icon = Icons.Filled.Person,
                label = "职业",
                value = user.occupation ?: "未设置"
            )

            // Province and city are joined with a space, for example "A" and "B" give "A B"; if
            // only one is set, that one is shown alone.
            val regionText = when {
                user.province != null && user.city != null -> "${user.province} ${user.city}"
                user.province != null -> user.province
                user.city != null -> user.city
                else -> null
            }
            ProfileInfoRow(
                icon = Icons.Filled.LocationOn,
                label = "所在地",
                value = regionText ?: "未设置"
            )

            // Text over 50 characters keeps its first 47 and gains "...", so the result is exactly
            // 50; a 60-character declaration becomes 47 + 3 = 50.
            val declaration = user.datingDeclaration?.let { text ->
                if (text.length > 50) text.substring(0, 47) + "..." else text
            }
            ProfileInfoRow(
                icon = Icons.Filled.Person,
                label = "交友宣言",
                value = declaration ?: "未设置"
            )
        }
    }
}

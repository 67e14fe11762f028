/*
 * Inner content of the check-update button, chosen by the version state's isLoading flag: a small
 * spinner with the checking label while loading, otherwise an update icon with the check label.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Update
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AboutScreenCheckUpdateButtonContent(
    private val state: State<AppVersionState>
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading state.value here makes this content recompose whenever isLoading changes.
        if (state.value.isLoading) {
            // The spinner is 20dp like the icon in the other branch, so the row keeps its size in
            // both states.
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(8.dp))
            Text("检查中...")
        } else {
            Icon(imageVector = Icons.Default.Update, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(modifier = Modifier.width(8.dp))
            Text("检查更新")
        }
    }

}

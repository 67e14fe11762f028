/*
 * Version details block: it always shows the installed version name and code, and adds the latest
 * version and its formatted file size once the version state holds latestInfo. Rows go through
 * SettingsInfoRow, with spacers between them and a divider before the latest-version part.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AboutScreenVersionCard(
    private val versionName: String,
    private val versionCode: Int,
    private val state: State<AppVersionState>
) {
    @Composable
    operator fun ColumnScope.invoke() = Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        SettingsInfoRow("当前版本", versionName)
        Spacer(modifier = Modifier.height(8.dp))
        SettingsInfoRow("版本号", versionCode.toString())
        // While latestInfo is null, only the two installed-version rows are drawn.
        if (state.value.latestInfo != null) {
            Spacer(modifier = Modifier.height(12.dp))
            Divider()
            Spacer(modifier = Modifier.height(12.dp))
            SettingsInfoRow("最新版本", state.value.latestInfo!!.version)
            Spacer(modifier = Modifier.height(8.dp))
            // The raw fileSize value is passed through formatFileSize before it is displayed.
            SettingsInfoRow("文件大小", formatFileSize(state.value.latestInfo!!.fileSize))
        }
    }

}

/*
 * Provides a single light Material 3 color scheme and applies it to every screen wrapped in
 * TelteRaNetTheme. Nothing here checks the system dark setting or uses dynamic color, so the
 * colors do not change with system settings.
 */
package com.teltera.net.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 应用主题（Material 3，浅色）
 *
 * 主色取自界面里写死的品牌蓝（0xFF1492E6），错误色与各界面直接使用的红色一致；
 * 其余角色用 Material 3 默认值。
 */
private val TelteRaLightColors = lightColorScheme(
    primary = Color(0xFF1492E6),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD3E8FB),
    onPrimaryContainer = Color(0xFF00325A),
    secondary = Color(0xFF1976D2),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFD3E8FB),
    onSecondaryContainer = Color(0xFF00325A),
    error = Color(0xFFF44336),
    onError = Color.White,
    background = Color.White,
    surface = Color.White,
)

/**
 * This is the wrapper used as the root of the UI content so that MaterialTheme.colorScheme
 * resolves to the scheme above.
 */
@Composable
fun TelteRaNetTheme(content: @Composable () -> Unit) {
    // The color scheme is passed as the only customisation, so typography and shapes stay at the
    // Material 3 defaults.
    MaterialTheme(colorScheme = TelteRaLightColors, content = content)
}

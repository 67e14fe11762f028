/*
 * Composable lambda drawing a full-width rounded button that calls the supplied create-navigation
 * callback when pressed.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CreateButtonContent(
	private val onNavigateToCreate: () -> Unit,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		// Modifier order matters: padding follows fillMaxWidth and precedes height, so the 48 dp
		// height is inside the padding and the button takes 48 + 12 + 12 = 72 dp vertically.
		Button(
			onClick = onNavigateToCreate,
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 16.dp, vertical = 12.dp)
				.height(48.dp),
			shape = RoundedCornerShape(12.dp),
			content = { Text("新建问题集") },
		)
	}
}

/*
 * Composable lambda drawing an icon button that calls the supplied back callback on click, with
 * icon content from a shared singleton lambda.
 */
package com.teltera.net.ui.match

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackButtonContent(
	private val onBack: () -> Unit,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		IconButton(
			onClick = onBack,
			content = `ComposableSingletons$MyQuestionSetsScreenKt`.`lambda-2`,
		)
	}
}

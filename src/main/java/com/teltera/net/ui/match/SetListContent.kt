/*
 * Fills a lazy list with a header line counting the sets, then one card per set; edit passes the
 * set id outward, while rename and delete pass the set to the view model.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import com.teltera.net.data.model.MyQuestionSet

internal class SetListContent(
	private val sets: State<List<MyQuestionSet>>,
	private val onNavigateToEdit: (String) -> Unit,
	private val viewModel: MyQuestionSetsViewModel,
) : (LazyListScope) -> Unit {
	override fun invoke(lazyListScope: LazyListScope) {
		lazyListScope.item {
			// The header text puts the current set count between a fixed prefix and suffix.
			val tmpText = "\u5171 " + sets.value.size + " \u5957\u95ee\u9898\u96c6\uff0c\u53ef\u76f4\u63a5\u5bfc\u5165\u5a5a\u7f18\u901f\u914d / \u7fa4\u53d1\u901f\u914d\u4f7f\u7528"
			val tmpStyle = MaterialTheme.typography.bodySmall
			Text(
				text = tmpText,
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				style = tmpStyle,
			)
		}
		// Reading the list once lets key and item lookups share one snapshot by index.
		val parts = sets.value
		// Each card is keyed by its question set id
		val key = { index: Int -> parts[index].id }
		// Null for every index gives all cards the same content type.
		val contentType = { _: Int -> null }
		lazyListScope.items(
			count = parts.size,
			key = key,
			contentType = contentType,
			itemContent = { index ->
				val set = parts[index]
				QuestionSetCard(
					set = set,
					onEdit = { onNavigateToEdit(set.id) },
					onRename = { viewModel.requestRename(set) },
					onDelete = { viewModel.requestDelete(set) },
				)
			},
		)
	}
}

/*
 * Wraps the bold toggle as a no-argument callback that rewrites the editor's item list at the
 * focused position.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ApplyRichTextFormatLambda(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val editorItems: MutableState<List<EditorItem>>,
    private val currentFocusIndex: MutableIntState
) : kotlin.jvm.functions.Function0<Unit> {

    override fun invoke() {
        // The whole list is replaced by applyRichTextFormat's result. It is given the current
        // focus index, scope, list state and ToggleBoldLambda as the transform.
        editorItems.value = applyRichTextFormat(
            editorItems.value,
            currentFocusIndex.intValue,
            scope,
            listState,
            ToggleBoldLambda
        )
    }
}

/*
 * Singleton bold transform that passes content and range straight to toggleBold and returns its
 * result.
 */
package com.teltera.net.ui.post

import androidx.compose.ui.text.TextRange

object ToggleBoldLambda : (RichTextContent, TextRange) -> RichTextContent {

    override fun invoke(content: RichTextContent, range: TextRange): RichTextContent {
        return toggleBold(content, range)
    }
}

/*
 * Composable row content that labels how many images are attached against a cap of 9.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ImageCountTextLambda(
    private val imageCount: Int
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text("图片 $imageCount/9")
    }
}

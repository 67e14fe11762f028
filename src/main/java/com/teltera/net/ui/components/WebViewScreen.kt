package com.teltera.net.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// The lambda skips its content when its inputs are unchanged and the composer allows skipping.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$WebViewScreenKt` {

    /**
     * With no modifier or tint, the icon uses the Icon defaults for size and colour.
     * contentDescription is what accessibility services announce.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-1401223884, false) { composer: Composer, changed: Int ->
        if (changed and 11 != 2 || !composer.skipping) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "\u8fd4\u56de"
            )
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>
}

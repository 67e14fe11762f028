/*
 * Suspending callable that calls refresh on the post view model it holds.
 */
package com.teltera.net.ui.main

import com.teltera.net.ui.post.PostViewModel
import kotlinx.coroutines.CoroutineScope

internal class MainScreenRefreshPostBlock(
    private val postViewModel: PostViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        postViewModel.refresh()
    }
}

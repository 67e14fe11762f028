package com.teltera.net.ui.post

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.teltera.net.data.model.Post

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Pages all posts 20 at a time without placeholders. The first load is one page too, because
 * PostPagingSource keys by page number. The factory builds a fresh source on each refresh.
 */
suspend fun PostViewModel.emitPosts(collector: FlowCollector<PagingData<Post>>) {
    val flow = Pager(
        config = PagingConfig(pageSize = 20, initialLoadSize = 20, enablePlaceholders = false),
        pagingSourceFactory = { PostPagingSource(postRepository) }
    ).flow
    collector.emitAll(flow)
}

/**
 * Same paging as emitPosts, with userId passed to the source.
 */
suspend fun PostViewModel.emitMyPosts(collector: FlowCollector<PagingData<Post>>, userId: Long) {
    val flow = Pager(
        config = PagingConfig(pageSize = 20, initialLoadSize = 20, enablePlaceholders = false),
        pagingSourceFactory = { PostPagingSource(postRepository, userId) }
    ).flow
    collector.emitAll(flow)
}

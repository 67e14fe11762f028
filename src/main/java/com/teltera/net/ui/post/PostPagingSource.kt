/*
 * Loads posts page by page for Paging from the repository, optionally only those of one user, with
 * 1-based page numbers as keys. load turns the Result of getPosts into a Page or an Error.
 * getRefreshKey picks the page nearest the anchor position when the list is refreshed.
 */
package com.teltera.net.ui.post

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.teltera.net.data.repository.PostRepository

/**
 * 动态分页数据源
 */
class PostPagingSource(
    private val postRepository: PostRepository,
    private val userId: Long? = null // 用户ID，用于获取指定用户的动态
) : PagingSource<Int, com.teltera.net.data.model.Post>() {

    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, com.teltera.net.data.model.Post> {
        return try {
            // The first load has no key, so it starts at page 1.
            val page = params.key ?: 1
            val pageSize = params.loadSize
            
            Log.d("PostPagingSource", "Loading page $page with loadSize $pageSize, userId=$userId")
            
            val result = postRepository.getPosts(page, pageSize, userId)
            
            if (result.isSuccess) {
                val postList = result.getOrNull()?.items ?: emptyList()
                Log.d("PostPagingSource", "Successfully loaded ${postList.size} posts for userId=$userId")
                
                // A page shorter than loadSize ends paging; with loadSize 20 and 12 posts
                // returned, nextKey is null.
                LoadResult.Page(
                    data = postList,
                    prevKey = if (page == 1) null else page - 1,
                    nextKey = if (postList.size >= pageSize) page + 1 else null
                )
            } else {
                val error = result.exceptionOrNull()
                Log.e("PostPagingSource", "Failed to load posts: ${error?.message}", error)
                // A failed result with no exception still yields an Error, carrying a generic
                // exception.
                LoadResult.Error(error ?: Exception("Unknown error"))
            }
        } catch (e: Exception) {
            Log.e("PostPagingSource", "Exception in load: ${e.message}", e)
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, com.teltera.net.data.model.Post>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // Either neighbour key gives the anchor page's own key: prevKey 2 gives 3, and with no
            // prevKey, nextKey 4 gives 3.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    companion object {
        private const val TAG = "PostPagingSource"
    }
}

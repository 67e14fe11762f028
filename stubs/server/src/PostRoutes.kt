/*
 * Stand-in for the backend's community side: posts (paged feed, per user, detail, publish with
 * images, delete, forward, like, report), comments and replies with likes, and announcements.
 * Publishing and commenting are for verified users only, as in the app.
 */
package com.teltera.stub.server

private fun BackendStub.postJson(p: PostRec, viewer: UserRec?): Map<String, Any?> {
    val author = state.users[p.authorId]
    val original = p.originalPostId?.let { state.posts[it] }
    return linkedMapOf("id" to p.id, "author_id" to p.authorId, "authorName" to (author?.nickname ?: "官方"),
        "authorAvatar" to author?.avatar, "content" to p.content, "image_urls" to p.images, "like_count" to p.likes.size,
        "is_liked" to (viewer?.id in p.likes), "comment_count" to state.comments.values.count { it.postId == p.id },
        "create_time" to StubState.time(p.createdAt), "original_post_id" to p.originalPostId, "forward_count" to p.forwardCount,
        "original_post" to original?.let { o ->
            val a = state.users[o.authorId]
            mapOf("id" to o.id, "content" to o.content,
                "author" to mapOf("id" to o.authorId, "nickname" to a?.nickname, "avatar" to a?.avatar, "is_verified" to (a?.verified == true)))
        })
}

private fun BackendStub.commentJson(c: CommentRec, viewer: UserRec?): Map<String, Any?> {
    val target = c.replyToCommentId?.let { state.comments[it] }
    return linkedMapOf("id" to c.id, "postId" to c.postId, "userId" to c.userId, "userName" to state.users[c.userId]?.nickname,
        "userAvatar" to state.users[c.userId]?.avatar, "content" to c.content, "createdAt" to StubState.time(c.createdAt),
        "reply_to" to c.parentId, "reply_to_user_id" to c.replyToUserId,
        "reply_to_user_name" to c.replyToUserId?.let { state.users[it]?.nickname },
        "reply_to_comment_id" to c.replyToCommentId, "reply_to_comment_user_name" to target?.let { state.users[it.userId]?.nickname },
        "reply_to_comment_content" to target?.content, "images" to c.images, "like_count" to c.likes.size,
        "reply_count" to state.comments.values.count { it.parentId == c.id }, "is_liked" to (viewer?.id in c.likes))
}

fun page(items: List<Any?>, total: Int, page: Int, size: Int) = mapOf("total" to total, "page" to page, "page_size" to size, "items" to items)

/** A post, or an announcement: the app opens those as posts too. */
private fun Call.post(): PostRec = state.posts[pathLong("id")] ?: state.announcements.firstOrNull { it.id == pathLong("id") } ?: fail("帖子不存在", 404)
private fun Call.comment(): CommentRec = state.comments[pathLong("id")] ?: fail("评论不存在", 404)

fun BackendStub.postRoutes() {
    route("GET", "/api/posts") {
        val viewer = state.users[userId]
        val authorId = query("user_id")?.toLong()
        val keyword = query("keyword")
        var list = state.posts.values.filter { (authorId == null || it.authorId == authorId) && (keyword == null || it.content.contains(keyword)) }
            .filter { viewer == null || it.authorId !in viewer.blocked }.sortedByDescending { it.createdAt }
        if (query("sort_by") == "hot") list = list.sortedByDescending { it.likes.size + state.comments.values.count { c -> c.postId == it.id } }
        val pageNo = queryInt("page", 1).coerceAtLeast(1)
        val size = queryInt("page_size", 20).coerceIn(1, 100)
        page(list.drop((pageNo - 1) * size).take(size).map { postJson(it, viewer) }, list.size, pageNo, size)
    }
    route("GET", "/api/app/announcements", public = true) {
        val list = state.announcements.sortedByDescending { it.createdAt }
        page(list.take(queryInt("limit", 3)).map { postJson(it, null) }, list.size, 1, queryInt("limit", 3))
    }
    route("GET", "/api/posts/report-types", public = true) { mapOf("types" to state.postReportTypes) }
    route("GET", "/api/posts/{id}") { postJson(post(), me) }
    route("POST", "/api/posts") {
        val author = verifiedMe()
        val content = req("content").trim()
        val images = strList("images") ?: emptyList()
        if (content.isEmpty() && images.isEmpty()) fail("内容不能为空")
        if (images.size > 9) fail("最多上传9张图片")
        val p = PostRec(state.nextId(), author.id, content, images, null)
        state.posts[p.id] = p
        Reply(postJson(p, author), "发布成功")
    }
    route("DELETE", "/api/posts/{id}") {
        val p = post()
        if (p.authorId != me.id) fail("只能删除自己的帖子", 403)
        state.posts.remove(p.id)
        state.comments.values.removeIf { it.postId == p.id }
        Reply(true, "已删除")
    }
    route("POST", "/api/posts/{id}/forward") {
        val source = post()
        val original = source.originalPostId?.let { state.posts[it] } ?: source
        val p = PostRec(state.nextId(), me.id, str("content")?.trim() ?: "", emptyList(), original.id)
        original.forwardCount++
        state.posts[p.id] = p
        Reply(postJson(p, me), "转发成功")
    }
    route("POST", "/api/posts/{id}/like") { post().likes += me.id; Reply(true, "点赞成功") }
    route("DELETE", "/api/posts/{id}/like") { post().likes -= me.id; Reply(true, "已取消点赞") }
    route("POST", "/api/posts/{id}/report") {
        val p = post()
        val reason = req("reason").ifBlank { fail("请选择举报类型") }
        state.reports += mapOf("kind" to "post", "reporter" to me.id, "target" to p.id, "reason" to reason, "description" to str("description"))
        Reply(mapOf("reported" to true), "举报已提交")
    }

    route("GET", "/api/posts/{id}/comments") {
        val p = post()
        val list = state.comments.values.filter { it.postId == p.id && it.parentId == null }.sortedByDescending { it.createdAt }
        val pageNo = queryInt("page", 1).coerceAtLeast(1)
        val size = queryInt("page_size", 20).coerceIn(1, 100)
        page(list.drop((pageNo - 1) * size).take(size).map { commentJson(it, me) }, list.size, pageNo, size)
    }
    route("POST", "/api/posts/{id}/comments") {
        val author = verifiedMe()
        val p = post()
        val content = req("content").trim()
        val images = strList("images") ?: emptyList()
        if (content.isEmpty() && images.isEmpty()) fail("评论内容不能为空")
        val parent = long("parent_id")?.let { id -> state.comments[id]?.takeIf { it.postId == p.id } ?: fail("评论不存在", 404) }
        val target = long("reply_to_comment_id")?.let { state.comments[it] }
        val c = CommentRec(state.nextId(), p.id, author.id, content, images, parent?.let { it.parentId ?: it.id },
            long("reply_to_user_id") ?: target?.userId ?: parent?.userId, target?.id)
        state.comments[c.id] = c
        Reply(commentJson(c, author), "评论成功")
    }
    route("GET", "/api/comments/{id}/replies") {
        val list = state.comments.values.filter { it.parentId == comment().id }.sortedBy { it.createdAt }
        page(list.map { commentJson(it, me) }, list.size, 1, list.size)
    }
    route("DELETE", "/api/posts/{pid}/comments/{id}") {
        val c = comment()
        if (c.postId != pathLong("pid")) fail("评论不存在", 404)
        if (c.userId != me.id && state.posts[c.postId]?.authorId != me.id) fail("无权删除该评论", 403)
        state.comments.values.removeIf { it.id == c.id || it.parentId == c.id }
        Reply(true, "已删除")
    }
    route("POST", "/api/comments/{id}/like") { comment().likes += me.id; Reply(true, "点赞成功") }
    route("DELETE", "/api/comments/{id}/like") { comment().likes -= me.id; Reply(true, "已取消点赞") }
}

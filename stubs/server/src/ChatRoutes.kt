/*
 * Stand-in for the backend's chat side: the WebSocket /ws/chat/{userId}?token=…, and the REST calls
 * that send (text, image URL, voice), list, mark read, recall and delete messages, each pushed to
 * the other user's open sockets as "message", "read_receipt" and "message_recall" frames; voice
 * uploads; system notifications. Partner 0 is customer service.
 */
package com.teltera.stub.server


private fun messageJson(m: MessageRec) = linkedMapOf<String, Any?>("id" to m.id, "sender_id" to m.from, "receiver_id" to m.to,
    "content" to m.content, "message_type" to m.type, "image_base64" to m.image, "audio_url" to m.audioUrl,
    "audio_duration" to m.audioDuration, "status" to m.status, "create_time" to m.createdAt)

/** The socket frame carries the numeric message_type (1 text, 2 image, 3 audio), as the REST models do. */
private fun frameJson(m: MessageRec) = messageJson(m).apply { put("created_at", m.createdAt) }

private fun preview(m: MessageRec) = when (m.type) { 2 -> "[图片]"; 3 -> "[语音]"; else -> m.content }

/** Messages between [me] and [partner] that [me] has not deleted. */
private fun StubState.conversation(me: Long, partner: Long): List<MessageRec> {
    val since = clearedConversations[me to partner] ?: -1L
    return messages.values.filter { ((it.from == me && it.to == partner) || (it.from == partner && it.to == me)) && it.createdAt > since }
}

/** Duration in seconds from an MP4/M4A 'mvhd' box, or 0 when there is none. */
private fun audioSeconds(b: ByteArray): Int {
    val i = String(b, Charsets.ISO_8859_1).indexOf("mvhd").takeIf { it >= 0 } ?: return 0
    fun num(at: Int, n: Int) = (0 until n).fold(0L) { acc, k -> (acc shl 8) or (b.getOrElse(at + k) { 0 }.toLong() and 0xff) }
    val v1 = b.getOrElse(i + 4) { 0 }.toInt() == 1
    val scale = num(i + if (v1) 24 else 16, 4)
    val duration = num(i + if (v1) 28 else 20, if (v1) 8 else 4)
    return if (scale > 0) ((duration + scale / 2) / scale).toInt() else 0
}

fun BackendStub.chatRoutes() {
    route("GET", "/ws/chat/{uid}", public = true) { stub.sockets.upgrade(pathLong("uid"), bearer()) }

    route("POST", "/api/chat/send") {
        val to = long("to_user_id") ?: throw Missing("to_user_id")
        val type = int("message_type") ?: 1
        val content = str("content") ?: ""
        val image = str("image_base64")?.takeIf { it.isNotBlank() }
        val audio = str("audio_url")?.takeIf { it.isNotBlank() }
        when (type) {
            1 -> if (content.isBlank()) fail("消息内容不能为空")
            2 -> if (image == null) fail("图片不能为空")
            3 -> if (audio == null) fail("语音不能为空")
            else -> fail("不支持的消息类型")
        }
        if (to == me.id) fail("不能给自己发消息")
        val partner = if (to == 0L) null else state.users[to]?.takeIf { !it.deactivated } ?: fail("用户不存在", 404)
        if (partner != null && me.id in partner.blocked) fail("对方已将你拉黑，无法发送消息", 403)
        if (to in me.blocked) fail("你已拉黑对方，请先取消拉黑")
        val m = MessageRec(state.nextId().toString(), me.id, to, type, content, image, audio, int("audio_duration"))
        state.messages[m.id] = m
        if (stub.sockets.push(to, "message", frameJson(m))) m.status = 2
        mapOf("message_id" to m.id, "status" to m.status)
    }
    route("POST", "/api/chat/upload-audio") {
        val (bytes, type, name) = filePart() ?: throw Missing("file")
        if (bytes.isEmpty()) fail("语音文件为空")
        val ext = "." + name.substringAfterLast('.', "m4a")
        mapOf("audio_url" to store(bytes, type.takeIf { it.startsWith("audio/") && it != "audio/*" } ?: "audio/mp4", ext),
            "duration" to audioSeconds(bytes))
    }
    route("GET", "/api/chat/history") {
        val partner = query("partner_id")?.toLong() ?: throw Missing("partner_id")
        val all = state.conversation(me.id, partner)
        val visible = all.filter { !it.recalled }.sortedByDescending { it.createdAt }
        val pageNo = queryInt("page", 1).coerceAtLeast(1)
        val size = queryInt("page_size", 50).coerceIn(1, 200)
        mapOf("messages" to visible.drop((pageNo - 1) * size).take(size).reversed().map(::messageJson), "total" to visible.size,
            "page" to pageNo, "page_size" to size, "partner_id" to partner,
            "recalled_message_ids" to all.filter { it.recalled }.map { it.id })
    }
    route("GET", "/api/chat/recent") {
        val partners = state.messages.values.filter { it.from == me.id || it.to == me.id }
            .map { if (it.from == me.id) it.to else it.from }.distinct()
        partners.mapNotNull { pid ->
            val msgs = state.conversation(me.id, pid).filter { !it.recalled }
            val last = msgs.maxByOrNull { it.createdAt } ?: return@mapNotNull null
            val u = state.users[pid]
            linkedMapOf("user_id" to pid, "nickname" to (if (pid == 0L) "客服" else u?.nickname), "avatar" to u?.avatar,
                "last_message" to preview(last), "last_time" to last.createdAt,
                "unread_count" to msgs.count { it.from == pid && it.status < 3 })
        }.sortedByDescending { it["last_time"] as Long }.take(queryInt("limit", 20))
    }
    route("POST", "/api/chat/mark-read") {
        val sender = query("sender_id")?.toLong() ?: throw Missing("sender_id")
        for (m in state.messages.values.filter { it.from == sender && it.to == me.id && it.status < 3 }) {
            m.status = 3
            stub.sockets.push(sender, "read_receipt", mapOf("messageId" to m.id, "status" to 3))
        }
        Reply(true, "已读")
    }
    route("POST", "/api/chat/recall") {
        val m = state.messages[req("message_id")] ?: fail("消息不存在", 404)
        if (m.from != me.id) fail("只能撤回自己发送的消息", 403)
        if (m.recalled) fail("消息已撤回")
        m.recalled = true
        val at = System.currentTimeMillis()
        stub.sockets.push(m.to, "message_recall", mapOf("messageId" to m.id))
        mapOf("message_id" to m.id, "recalled_at" to at)
    }
    route("DELETE", "/api/chat/conversation/{pid}") {
        val pid = pathLong("pid")
        val count = state.conversation(me.id, pid).size
        // deleting is for this user only; the partner keeps the conversation
        state.clearedConversations[me.id to pid] = System.currentTimeMillis()
        Reply(mapOf("deleted_count" to count), "会话已删除")
    }

    fun notificationJson(n: NotificationRec) = linkedMapOf("id" to n.id, "title" to n.title, "content" to n.content,
        "type" to n.type, "is_read" to n.read, "create_time" to n.createdAt)
    fun Call.notification(): NotificationRec =
        state.notifications[pathLong("id")]?.takeIf { it.userId == me.id } ?: fail("通知不存在", 404)
    route("GET", "/api/system/notifications") {
        val list = state.notifications.values.filter { it.userId == me.id }.sortedByDescending { it.createdAt }
        val pageNo = queryInt("page", 1).coerceAtLeast(1)
        val size = queryInt("page_size", 20).coerceIn(1, 100)
        page(list.drop((pageNo - 1) * size).take(size).map(::notificationJson), list.size, pageNo, size)
    }
    route("GET", "/api/system/notifications/unread-count") {
        mapOf("unread_count" to state.notifications.values.count { it.userId == me.id && !it.read })
    }
    route("PUT", "/api/system/notifications/{id}/read") { notification().read = true; Reply(true, "已读") }
    route("PUT", "/api/system/notifications/read-all") {
        state.notifications.values.filter { it.userId == me.id }.forEach { it.read = true }
        Reply(true, "全部已读")
    }
    route("DELETE", "/api/system/notifications/{id}") { state.notifications.remove(notification().id); Reply(true, "已删除") }
}

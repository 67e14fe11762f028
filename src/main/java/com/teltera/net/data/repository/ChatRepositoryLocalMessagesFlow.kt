/*
 * Presents a flow of entity lists as a flow of ChatMessage lists, mapping each batch as the source
 * emits it.
 */
package com.teltera.net.data.repository

import com.teltera.net.data.local.entity.ChatMessageEntity
import com.teltera.net.data.model.ChatMessage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 将本地消息实体流映射为 ChatMessage 列表流。 */
internal class ChatRepositoryLocalMessagesFlow(
    private val source: Flow<List<ChatMessageEntity>>
) : Flow<List<ChatMessage>> {
    override suspend fun collect(collector: FlowCollector<List<ChatMessage>>) {
        // Each collect call wraps its own collector and subscribes to the source afresh, so
        // emissions are mapped in the collecting coroutine.
        source.collect(ChatRepositoryLocalMessagesCollector(collector))
    }
}

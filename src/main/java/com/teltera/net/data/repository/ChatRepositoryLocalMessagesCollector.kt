/*
 * Adapts a downstream collector of ChatMessage lists so it can receive entity lists, converting
 * each emitted batch with toChatMessage before forwarding it.
 */
package com.teltera.net.data.repository

import com.teltera.net.data.local.entity.ChatMessageEntity
import com.teltera.net.data.model.ChatMessage

import kotlinx.coroutines.flow.FlowCollector

/** 将本地消息实体列表映射为 ChatMessage 列表后转发给下游收集器。 */
internal class ChatRepositoryLocalMessagesCollector(
    private val collector: FlowCollector<List<ChatMessage>>
) : FlowCollector<List<ChatMessageEntity>> {
    override suspend fun emit(value: List<ChatMessageEntity>) {
        // Order and size are kept, so an empty entity list forwards an empty message list.
        collector.emit(value.map { it.toChatMessage() })
    }
}

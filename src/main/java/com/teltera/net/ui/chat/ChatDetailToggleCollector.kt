package com.teltera.net.ui.chat

import kotlinx.coroutines.flow.FlowCollector

/** Starts collecting messageFlow once the emitted flag is true. */
internal class ChatDetailToggleCollector(
    private val viewModel: ChatViewModel,
    private val userId: Long,
) : FlowCollector<Boolean> {
    /**
     * collect suspends here, so this emit returns only after messageFlow completes or collection
     * is cancelled.
     */
    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel.messageFlow.collect(ChatDetailMessageCollector(userId, viewModel))
        }
    }
}

package com.teltera.net.ui.user

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.teltera.net.data.model.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

internal class OnlineConsultationCollector<T>(private val listState: LazyListState, private val messages: State<List<ChatMessage>>) : 
    FlowCollector<ChatMessage> {
    override suspend fun emit(value: ChatMessage) {
        // Only messages with fromUserId 0 scroll to the last item, and emit suspends until that
        // animation ends. A replayed message can arrive before the list holds any item.
        if (value.fromUserId == 0L && messages.value.isNotEmpty()) {
            listState.animateScrollToItem(messages.value.size - 1)
        }
    }
}

/*
 * Fills a LazyColumn with one long-pressable row per contact. A tap marks the contact read via the
 * view model, then navigates to its chat by userId. A delete request stores the contact before
 * raising the dialog flag.
 */
package com.teltera.net.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltera.net.data.model.ChatUser

/** 联系人 LazyColumn 内容构建器 */
internal class ContactsListBuilder(
        private val contacts: State<List<ChatUser>>,
        private val effectiveViewModel: ChatViewModel,
        private val onNavigateToChat: (Long) -> Unit,
        private val selectedContactForDelete: MutableState<ChatUser?>,
        private val showDeleteDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Rows come from contacts.value at invoke time. With no key passed, items are identified
        // by position, and contentType is null for every row.
        lazyColumn
                .items(
                        items = contacts.value,
                        contentType = { null }
                ) { contact ->
                    ChatListItemWithLongPress(
                            contact = contact,
                            onClick = {
                                effectiveViewModel.markAsRead(contact.userId)
                                onNavigateToChat(contact.userId)
                            },
                            onDelete = {
                                selectedContactForDelete.value = contact
                                showDeleteDialog.value = true
                            }
                    )
                }
    }
}

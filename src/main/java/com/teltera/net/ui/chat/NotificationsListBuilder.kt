/*
 * Fills a LazyColumn with one SystemNotificationItem per system notification. A tap marks the
 * notification read in the view model and selects it for the detail view. A delete request records
 * the target first and then sets the dialog flag, so the dialog already has its notification when
 * shown.
 */
package com.teltera.net.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltera.net.data.model.SystemNotification

/** LazyColumn 内容构建器 */
internal class NotificationsListBuilder(
        private val systemNotifications: State<List<SystemNotification>>,
        private val effectiveViewModel: ChatViewModel,
        private val selectedNotificationForDetail: MutableState<SystemNotification?>,
        private val selectedNotificationForDelete: MutableState<SystemNotification?>,
        private val showDeleteNotifDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // Uses the notifications current at invoke time. With no key, rows are tracked by
            // position, and a null contentType puts every row in one type.
            items(
                    items = systemNotifications.value,
                    contentType = { null }
            ) { notification ->
                SystemNotificationItem(
                        notification = notification,
                        onClick = {
                            effectiveViewModel.markNotificationRead(notification.id)
                            selectedNotificationForDetail.value = notification
                        },
                        onDelete = {
                            selectedNotificationForDelete.value = notification
                            showDeleteNotifDialog.value = true
                        }
                )
            }
        }
    }
}

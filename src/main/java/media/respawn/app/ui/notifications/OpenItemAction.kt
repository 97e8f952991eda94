/*
 * Ties one item to an open callback as a reusable action that takes no arguments.
 */
package media.respawn.app.ui.notifications

import media.respawn.shared.notifications.NotificationItem

/** Opens [item] — invokes [onOpen] with it. */
private class OpenItemAction(
    private val onOpen: (NotificationItem) -> Unit,
    private val item: NotificationItem,
) : () -> Unit {
    override fun invoke() = onOpen(item)
}

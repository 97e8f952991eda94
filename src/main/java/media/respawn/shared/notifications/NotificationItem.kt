package media.respawn.shared.notifications

import media.respawn.shared.api.models.Notification

/**
 * One loaded notification together with its read state.
 */
public data class NotificationItem(
    val notification: Notification,
    /** True while [notification] is unread. */
    val unread: Boolean,
)

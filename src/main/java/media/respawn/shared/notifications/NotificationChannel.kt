package media.respawn.shared.notifications

import media.respawn.shared.api.NotificationChannelId

/**
 * A delivery channel as the matrix carries it: its identity, whether it is connected and its account.
 */
public data class NotificationChannel(
    val id: NotificationChannelId,
    val connected: Boolean,
    /** The account the channel delivers to, or null when there is none. */
    val account: String?,
)

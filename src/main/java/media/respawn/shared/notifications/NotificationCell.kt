package media.respawn.shared.notifications

import media.respawn.shared.api.NotificationChannelId
import media.respawn.shared.api.NotificationTypeId

/**
 * One cell of the matrix: a notification [type] crossed with a delivery [channel].
 *
 * Value equality means a cell built fresh and a cell kept in the matrix are one key.
 */
public data class NotificationCell(
    val type: NotificationTypeId,
    val channel: NotificationChannelId,
)

/*
 * Wraps the unread notification count in one serializable integer field.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class NotificationUnreadCount(
    val unread: Int,
)

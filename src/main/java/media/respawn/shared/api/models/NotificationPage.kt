/*
 * Serializable page holding a list of notifications plus a nullable string cursor.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPage(
    val items: List<Notification>,
    val nextCursor: String?
)

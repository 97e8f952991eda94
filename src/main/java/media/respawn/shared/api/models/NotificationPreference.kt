/*
 * Serializable flag that enables or disables one notification type on one channel.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPreference(
    val type: String,
    val channel: String,
    val enabled: Boolean
)

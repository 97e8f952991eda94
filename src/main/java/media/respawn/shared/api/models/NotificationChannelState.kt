/*
 * Serializable record of a notification channel's connection flag and nullable account.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class NotificationChannelState(
    val channel: String,
    val connected: Boolean,
    val account: String?
)

/*
 * Serializable model that pairs a list of channel states with a list of preferences.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class NotificationSettings(
  val channels: List<NotificationChannelState>,
  val preferences: List<NotificationPreference>
)

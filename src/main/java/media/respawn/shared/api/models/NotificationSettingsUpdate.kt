/*
 * Serializable model that holds only a list of preference updates, with no channel states.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class NotificationSettingsUpdate(
  val preferences: List<NotificationSettingsUpdatePreferences>
)

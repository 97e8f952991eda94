package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * One cell of a settings update: whether notifications of [type] go out over [channel].
 */
@Serializable
data class NotificationSettingsUpdatePreferences(
    val type: PreferencesType,
    val channel: PreferencesChannel,
    val enabled: Boolean,
)

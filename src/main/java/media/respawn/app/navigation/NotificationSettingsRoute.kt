package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Notification settings screen. A detail route. */
@Serializable
@SerialName("notification-settings")
public data object NotificationSettingsRoute : DetailRoute

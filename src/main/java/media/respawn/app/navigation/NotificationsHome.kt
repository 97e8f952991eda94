package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Notifications tab root. */
@Serializable
@SerialName("notifications")
public data object NotificationsHome : TabRootRoute

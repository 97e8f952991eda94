package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The list of blocked users. */
@Serializable
@SerialName("blocked-users")
internal data object BlockedUsersRoute : DetailRoute

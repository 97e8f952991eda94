package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The Games tab's root; encoded with discriminator "games".
 */
@Serializable
@SerialName("games")
data object GamesHome : TabRootRoute

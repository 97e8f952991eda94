package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One game's page. */
@Serializable
@SerialName("game")
data class GameRoute(val slug: String) : DetailRoute

/** The news about one game. */
@Serializable
@SerialName("game-news")
data class GameNewsRoute(val slug: String) : DetailRoute

/** Games similar to one game. */
@Serializable
@SerialName("game-similar")
data class GameSimilarRoute(val slug: String) : DetailRoute

package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter

/**
 * A detail route that displays a particular game category.
 *
 * @param filter The category this route displays.
 * @param header The reference to display as header. If `null`,
 * this route must not display a header.
 */
@Serializable
@SerialName("game-catalog")
data class GameCatalogRoute(
    val filter: GameFilter = GameFilter(),
    val header: GameFacetRef? = null,
) : DetailRoute

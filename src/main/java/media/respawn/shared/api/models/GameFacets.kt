/*
 * Serializable model grouping genre, platform and tag references, each kept as a list of GameRef.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameFacets(
    val genres: List<GameRef>,
    val platforms: List<GameRef>,
    val tags: List<GameRef>,
)

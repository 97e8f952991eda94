package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Similar games.
 */
@Serializable
public data class SimilarGames(
    public val items: List<GameCard>,
)

package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** Card data for a game. */
@Serializable
data class GameCard(
    val id: String,
    val slug: String,
    val name: String?,
    val shortName: String?,
    val path: String,
    val url: String,
    val logo: ResolvedMedia?,
    val releaseDate: String?,
    val metacriticScore: Int?,
    val steamRating: Int?,
    val price: GamePrice?,
    val genres: List<GameRef>,
    val platforms: List<GameRef>
)

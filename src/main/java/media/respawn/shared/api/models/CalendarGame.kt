/*
 * Holds one game's identifiers, links, release date, scores, and genre and platform references as
 * an immutable record serializable with kotlinx.serialization.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Nullable fields have no defaults, so under default Json settings their keys must still appear in
 * the input, even as null.
 */
@Serializable
data class CalendarGame(
    val id: String,
    val slug: String,
    val name: String?,
    val path: String,
    val url: String,
    val logo: ResolvedMedia?,
    val releaseDate: String,
    val rawgAdded: Int?,
    val metacriticScore: Int?,
    val hype: Boolean,
    val genres: List<GameRef>,
    val platforms: List<GameRef>
)

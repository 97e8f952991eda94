/*
 * Holds one game's calendar release entry as serializable data: identity and slug, optional name,
 * logo and scores, release instant, hype flag, and genre and platform references.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * The nullable fields have no default values, so decoding expects them to be present, even as
 * null, unless the Json configuration sets explicitNulls to false.
 */
@Serializable
data class CalendarRelease(
    val gameId: String,
    val slug: String,
    val name: String?,
    val logo: ResolvedMedia?,
    val releasedAt: Instant,
    val rawgAdded: Int?,
    val metacriticScore: Int?,
    val hype: Boolean,
    val genres: List<CalendarGameRef>,
    val platforms: List<CalendarGameRef>,
)

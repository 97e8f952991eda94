package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** A single game row from a game search. */
@Serializable
public data class SearchGame(
    val id: String,
    val slug: String,
    val name: String?,
    val path: String,
    val url: String,
    val logo: ResolvedMedia?,
)

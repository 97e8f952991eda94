package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** Cursor pagination envelope for game search results. */
@Serializable
public data class SearchGamePage(
    val items: List<SearchGame>,
    val nextCursor: String?,
)

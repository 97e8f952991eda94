package media.respawn.shared.net

import kotlinx.serialization.Serializable

/**
 * One page from a cursor-paginated endpoint; [nextCursor] is null on the final page.
 */
@Serializable
public data class CursorPage<T>(
    val items: List<T>,
    val nextCursor: String?,
)

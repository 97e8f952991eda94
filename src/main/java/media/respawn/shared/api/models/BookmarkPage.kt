/*
 * Serializable page of BookmarkItem entries, plus a nullable nextCursor, an Int revision and an
 * epoch string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BookmarkPage(
    val items: List<BookmarkItem>,
    val nextCursor: String?,
    val revision: Int,
    val epoch: String,
)

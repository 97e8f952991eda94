/*
 * Serializable bookmark entry for one post, with a revision, deleted and gone flags, timestamps
 * and a nullable PostCard.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class BookmarkItem(
    val postId: String,
    val revision: Int,
    val deleted: Boolean,
    val gone: Boolean,
    val bookmarkedAt: Instant?,
    val updatedAt: Instant,
    val post: PostCard?,
)

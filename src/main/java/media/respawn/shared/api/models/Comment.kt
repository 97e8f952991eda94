/*
 * Serializable record of one comment, with nullable parent link, author, attachment, edit time and
 * viewer data, plus counts and a revision number.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Property names serve directly as serialized keys, since none carries a SerialName annotation.
 */
@Serializable
public data class Comment(
    val id: String,
    val parentId: String?,
    val state: String,
    val author: CommentAuthor?,
    val content: String,
    val attachment: CommentAttachment?,
    val createdAt: Instant,
    val editedAt: Instant?,
    val stats: CommentStats,
    val revision: Int,
    val viewer: CommentViewer?,
    val repliesCount: Int,
)

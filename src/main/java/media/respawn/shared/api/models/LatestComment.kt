/*
 * Serializable record of one comment with its content, creation instant, author, target and
 * optional attachment.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Only attachment may be null; every other field is non-null.
 */
@Serializable
data class LatestComment(
    val id: String,
    val content: String,
    val attachment: CommentAttachment?,
    val createdAt: Instant,
    val author: CommentAuthor,
    val target: CommentTarget,
)

/*
 * Serializable user comment carrying text, an optional attachment, its creation instant and its
 * target.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class UserComment(
    val id: String,
    val content: String,
    val attachment: CommentAttachment?,
    val createdAt: Instant,
    val target: UserCommentTarget
)

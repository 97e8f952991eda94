/*
 * Serializable request body for a new comment; only the target is required, the rest have
 * defaults.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateCommentInput(
    val target: CommentTargetInput,
    val parentId: String? = null,
    val content: String = "",
    val attachmentId: String? = null,
    val gifId: String? = null,
)

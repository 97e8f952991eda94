/*
 * Serializable bundle of a CommentThread with its ancestor Comments and its target; every field is
 * required.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentContext(
    val comment: CommentThread,
    val ancestors: List<Comment>,
    val target: CommentTarget,
)

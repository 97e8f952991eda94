/*
 * Serializable record tying a comment id to its CommentStats and CommentViewer data.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentParticipation(
    val commentId: String,
    val stats: CommentStats,
    val viewer: CommentViewer,
)

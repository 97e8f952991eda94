/*
 * Serializable comment score alongside per-reaction counts held as CommentReactionCount entries.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentStats(
    val score: Int,
    val reactions: List<CommentReactionCount>,
)

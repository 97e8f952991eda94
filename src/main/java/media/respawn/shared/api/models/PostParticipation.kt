/*
 * Serializable snapshot tying a post id to its score, per-reaction counts and viewer state; every
 * field is required.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostParticipation(
    val postId: String,
    val score: Int,
    val reactions: List<PostReactionCount>,
    val viewer: PostViewer,
)

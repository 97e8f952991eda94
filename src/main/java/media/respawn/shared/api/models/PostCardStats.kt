/*
 * Serializable card statistics where views may be null, while score and comments are required
 * integers.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostCardStats(
    val views: Int?,
    val score: Int,
    val comments: Int,
    val reactions: List<PostReactionCount>,
)

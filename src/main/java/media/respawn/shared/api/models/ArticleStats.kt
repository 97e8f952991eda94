/*
 * Serializable article counters, where views may be null and every other field is required.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ArticleStats(
    val views: Int?,
    val score: Int,
    val comments: Int,
    val reactions: List<PostReactionCount>
)

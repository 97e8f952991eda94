/*
 * Serializable stats holding view, comment and score counts plus a list of per-reaction counts.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Only views accepts null; comments and score must hold integers.
 */
@Serializable
data class TestStats(
    val views: Int?,
    val comments: Int,
    val score: Int,
    val reactions: List<PostReactionCount>
)

package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** Per-type reaction count on a comment. */
@Serializable
data class CommentReactionCount(
    val type: String,
    val count: Int,
)

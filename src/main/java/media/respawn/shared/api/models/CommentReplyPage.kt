/*
 * Serializable page of Comment replies plus an optional cursor for the next page.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentReplyPage(
    val items: List<Comment>,
    val nextCursor: String?,
)

/*
 * Serializable page of CommentThread items, with a nullable cursor string and an integer total.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentThreadPage(val items: List<CommentThread>, val nextCursor: String?, val total: Int)

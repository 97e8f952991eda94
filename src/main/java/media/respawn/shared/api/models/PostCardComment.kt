/*
 * Serializable post-card comment in which author and attachment may be null, with a
 * kotlin.time.Instant timestamp and an integer score.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
public data class PostCardComment(val id: String, val author: CommentAuthor?, val content: String, val attachment: CommentAttachment?, val createdAt: Instant, val score: Int)

/*
 * Serializable record of one comment with its author, attachment, timestamps, stats, viewer data,
 * reply count and a page of replies.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * No property has a default, so each key must appear when decoding, even the nullable ones, unless
 * the Json configuration relaxes this.
 */
@Serializable data class CommentThread(
    val id: String,
    val parentId: String?,
    val state: String,
    val author: CommentAuthor?,
    val content: String,
    val attachment: CommentAttachment?,
    val createdAt: Instant,
    val editedAt: Instant?,
    val stats: CommentStats,
    val revision: Int,
    val viewer: CommentViewer?,
    val repliesCount: Int,
    val replies: CommentReplyPage,
)

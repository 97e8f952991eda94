/*
 * Serializable moderation state of one post: status, revision, featured flag, optional rejection
 * reason, and nullable schedule, publish and retire times.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class ModerationPost(
    val id: String,
    val status: String,
    val revision: String,
    val rejectionReason: String?,
    val isFeatured: Boolean,
    val scheduledAt: Instant?,
    val publishedAt: Instant?,
    val retiredAt: Instant?
)

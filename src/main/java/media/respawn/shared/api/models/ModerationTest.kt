/*
 * Serializable moderation snapshot of a test: status, revision, featured flag, and an optional
 * rejection reason and publish time.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class ModerationTest(
    val id: String,
    val status: String,
    val revision: String,
    val rejectionReason: String?,
    val isFeatured: Boolean,
    val publishedAt: Instant?
)

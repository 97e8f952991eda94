/*
 * Serializable payload pairing a required baseRevision with an optional scheduledAt that may be
 * omitted.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class PostApproveInput(
    val baseRevision: String,
    val scheduledAt: Instant? = null,
)

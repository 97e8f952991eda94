/*
 * Serializable payload with a required base revision; scheduledAt defaults to null, so decoding
 * accepts input that leaves it out.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class PostSubmitInput(
    val baseRevision: String,
    val scheduledAt: Instant? = null
)

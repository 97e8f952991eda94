/*
 * Serializable input with one required baseRevision string; decoding fails if it is missing, since
 * it has no default.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostPublishNowInput(
    val baseRevision: String,
)

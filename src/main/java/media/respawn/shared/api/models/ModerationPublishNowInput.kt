/*
 * Serializable input holding a single base revision string for publishing now.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ModerationPublishNowInput(
    val baseRevision: String
)

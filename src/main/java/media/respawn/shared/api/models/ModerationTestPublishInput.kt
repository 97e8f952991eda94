/*
 * Serializable publish input that holds only the base revision string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ModerationTestPublishInput(
    val baseRevision: String
)

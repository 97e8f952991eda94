/*
 * Serializable input carrying only a baseRevision string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestSubmitInput(
    val baseRevision: String,
)

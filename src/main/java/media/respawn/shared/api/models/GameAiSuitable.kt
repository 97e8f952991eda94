/*
 * Holds a kotlinx-serializable verdict made of a type label, a reason text and a suitability flag.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameAiSuitable (
    val type: String,
    val reason: String,
    val isSuitable: Boolean
)

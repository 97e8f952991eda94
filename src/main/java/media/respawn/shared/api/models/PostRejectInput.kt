/*
 * Serializable request body carrying one free-text reason string for rejection.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostRejectInput(
    val reason: String

)

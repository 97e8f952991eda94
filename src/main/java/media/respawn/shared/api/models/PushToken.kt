/*
 * Serializable pairing of a push provider with the token it issued.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PushToken(
    val provider: PushProvider,
    val token: String,
)

/*
 * Serializable body pairing one push environment with its list of provider tokens.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PushDeviceRegistration(
    val environment: PushEnvironment,
    val tokens: List<PushToken>,
)

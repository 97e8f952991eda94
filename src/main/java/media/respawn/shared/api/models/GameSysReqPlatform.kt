/*
 * Serializable record pairing a platform name with nullable minimal and recommended requirement
 * specs.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameSysReqPlatform(
    val platform: String,
    val minimal: GameSysReqSpecs?,
    val recommended: GameSysReqSpecs?
)

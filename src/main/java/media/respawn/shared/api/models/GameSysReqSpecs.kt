/*
 * Holds a game's system requirements as nullable strings.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * No field has a default, so each must be given, possibly as null.
 */
@Serializable
data class GameSysReqSpecs(
    val os: String?,
    val processor: String?,
    val memory: String?,
    val videoCard: String?,
    val diskSpace: String?,
    val soundCard: String?,
    val directx: String?,
    val network: String?,
    val additional: String?
)

package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Represents a block state, indicating whether the user is blocked.
 *
 * @property blocked `true` if the user is blocked, `false` otherwise.
 */
@Serializable
data class BlockState(
    val blocked: Boolean
)

package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Reference stub to other games.
 */
@Serializable
data class GameRef(
    val id: String,
    val slug: String,
    val name: String,
)

/*
 * Serializable record pairing a store's id and name with its URL.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameStore(
    val id: String,
    val name: String,
    val url: String
)

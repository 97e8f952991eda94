/*
 * Serializable record holding a required id and username plus an optional, nullable name.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostSettingsAuthor(
    val id: String,
    val name: String?,
    val username: String
)

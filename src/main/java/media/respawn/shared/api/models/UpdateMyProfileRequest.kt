/*
 * Serializable profile update whose name, username and bio each default to null when omitted.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMyProfileRequest(
    val name: String? = null,
    val username: String? = null,
    val bio: String? = null,
)

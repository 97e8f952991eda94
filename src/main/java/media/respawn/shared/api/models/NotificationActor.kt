/*
 * Serializable record for a notification's actor; id and avatarUrl may be null, while username,
 * path and url must be present.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotificationActor(
    val id: String?,
    val username: String,
    @SerialName("avatarUrl") val avatarUrl: String?,
    val path: String,
    val url: String
)

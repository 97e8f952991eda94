/*
 * Detail route to a profile by username, serialized as "user-profile"; blank usernames throw on
 * construction.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("user-profile")
data class UserProfileRoute(val username: String) : DetailRoute {
    init {
        require(username.isNotBlank()) { "Username must not be blank" }
    }
}

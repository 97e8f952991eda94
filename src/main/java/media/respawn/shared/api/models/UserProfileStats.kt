/*
 * Serializable holder for four integer activity counts shown on a user profile.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileStats(
    val posts: Int,
    val tests: Int,
    val comments: Int,
    val likesReceived: Int,
)

/*
 * Serializable game rating data; every field is nullable, so any may be absent.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameRatings(
    val metacriticUser: Int?,
    val reviewsCount: Int?,
    val metacriticUrl: String?
)

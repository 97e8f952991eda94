/*
 * Serializable poll option with its id, name, an image that may be null, and a vote count.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PollOption(
    val id: String,
    val name: String,
    val image: ResolvedMedia?,
    val votes: Int
)

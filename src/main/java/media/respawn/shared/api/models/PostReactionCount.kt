/*
 * Serializable model pairing one reaction type string with its count.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostReactionCount(
    val type: String,
    val count: Int

)

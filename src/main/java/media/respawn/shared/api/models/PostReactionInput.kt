/*
 * Serializable request body holding a single reaction from the fixed enum set.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostReactionInput(
    val reaction: PostReactionInputReaction

)

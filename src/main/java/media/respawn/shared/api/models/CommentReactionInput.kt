/*
 * Serializable wrapper holding one CommentReactionInputReaction value under the property name
 * reaction.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentReactionInput (
    val reaction: CommentReactionInputReaction
)

/*
 * Serializable request body that carries one up or down comment vote.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentVoteInput(
    val value: CommentVoteInputValue,
)

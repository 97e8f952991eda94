/*
 * Serializable pair of a string id and a kind limited to CommentTargetInputKind entries, encoded
 * by their SerialName strings.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentTargetInput(
    val kind: CommentTargetInputKind,
    val id: kotlin.String,
)

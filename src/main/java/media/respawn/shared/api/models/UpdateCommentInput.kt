/*
 * Serializable comment update holding content and a base revision; attachment and gif ids default
 * to null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCommentInput(
    val content: String,
    val baseRevision: Int,
    val attachmentId: String? = null,
    val gifId: String? = null,
)

/*
 * Serializable comment attachment: kind and url are required, while width, height and alt may be
 * null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentAttachment(
    val kind: String,
    val url: String,
    val width: Int?,
    val height: Int?,
    val alt: String?
)

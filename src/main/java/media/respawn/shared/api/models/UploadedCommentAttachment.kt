/*
 * Serializable record pairing a string id with its CommentAttachment, converted by
 * kotlinx.serialization.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UploadedCommentAttachment(
    val id: String,
    val attachment: CommentAttachment
)

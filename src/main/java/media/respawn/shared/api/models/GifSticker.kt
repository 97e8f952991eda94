/*
 * Serializable sticker record; its category is plain text rather than the GifStickerCategory enum.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GifSticker(
    val id: String,
    val kind: String,
    val category: String,
    val tags: List<String>,
    val attachment: CommentAttachment,
)

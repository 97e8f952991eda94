/*
 * One serializable page of GifSticker items plus a nullable cursor string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GifStickerPage(
    val items: List<GifSticker>,
    val nextCursor: String?,
)

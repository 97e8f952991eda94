/*
 * Gallery block with an ordered list of images and a caption, encoded under the "galleryBlock"
 * type tag.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("galleryBlock")
data class GalleryBlock(
    val images: List<GalleryImage>,
    val caption: String,
) : Block

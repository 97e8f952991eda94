/*
 * Input-side gallery block whose images are GalleryImageInput entries, tagged "galleryBlock" among
 * BlockInput types.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("galleryBlock")
data class GalleryBlockInput(
    val images: List<GalleryImageInput>,
    val caption: String,
) : BlockInput

/*
 * Gallery image that refers to media by id; media decodes to null when the field is absent.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GalleryImage(
    val mediaId: String,
    @SerialName("media")
    val media: ResolvedMedia? = null,
)

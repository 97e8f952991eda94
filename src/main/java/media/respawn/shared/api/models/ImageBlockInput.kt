/*
 * Holds the input for an image block, serialized under the name "imageBlock"; only mediaId, alt
 * and width may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("imageBlock")
public data class ImageBlockInput(
    val mediaId: String?,
    val alt: String?,
    val caption: String,
    val width: Int?,
    val fullWidth: Boolean,
) : BlockInput

/*
 * Holds a video embed content block, which kotlinx.serialization writes under the name
 * "videoEmbed" as a Block.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The three URL fields may be left out of the input and then decode as null.
 */
@Serializable
@SerialName("videoEmbed")
data class VideoEmbedBlock(
    val platform: String,
    val videoId: String,
    val subtype: String?,
    val caption: String,
    val embedUrl: String? = null,
    val externalUrl: String? = null,
    val previewUrl: String? = null,
) : Block

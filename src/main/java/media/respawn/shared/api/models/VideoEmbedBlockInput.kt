/*
 * Serializable block input that embeds a platform video by id, with an optional subtype and a
 * caption.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded under the type name videoEmbed.
 */
@Serializable
@SerialName("videoEmbed")
public data class VideoEmbedBlockInput(
    public val platform: VideoPlatformInput,
    public val videoId: String,
    public val subtype: String?,
    public val caption: String,
) : BlockInput

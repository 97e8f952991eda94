/*
 * Serializable model of one game trailer: platform, video identifier, embed and external URLs,
 * plus nullable preview URL.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameTrailer(
    val platform: String,
    val videoId: String,
    val embedUrl: String,
    val externalUrl: String,
    val previewUrl: String?
)

/*
 * Serializable record pairing a mediaId string with its ResolvedMedia, with the same fields as
 * UploadedImage.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UploadedVideo(
    val mediaId: String,
    val media: ResolvedMedia,
)

/*
 * Serializable record pairing a mediaId string with its ResolvedMedia, converted by
 * kotlinx.serialization.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UploadedImage(
    val mediaId: String,
    val media: ResolvedMedia,
)

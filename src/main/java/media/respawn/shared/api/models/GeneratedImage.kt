/*
 * Serializable generated image: base64-encoded data plus its MIME type, width and height.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GeneratedImage(
    val base64: String,
    val mimeType: String,
    val width: Int,
    val height: Int,
)

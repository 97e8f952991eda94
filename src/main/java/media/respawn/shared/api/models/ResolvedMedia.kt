/*
 * Serializable media item holding a URL, optional size and alt text, its variants, and optional
 * video details.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ResolvedMedia(
    val url: String,
    val width: Int?,
    val height: Int?,
    val alt: String?,
    val variants: List<MediaVariant>,
    val video: MediaVideo?,
)

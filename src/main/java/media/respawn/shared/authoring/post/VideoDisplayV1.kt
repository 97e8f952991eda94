/*
 * Holds three optional video URLs (embed, external, preview), serializable and visible only within
 * its module.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

@Serializable
internal data class VideoDisplayV1(
    val embedUrl: String?,
    val externalUrl: String?,
    val previewUrl: String?
)

/*
 * Serializable value pairing an integer width with a URL string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MediaVariant(
    val width: Int,
    val url: String
)

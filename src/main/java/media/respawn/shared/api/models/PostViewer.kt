/*
 * Serializable viewer state for a post: nullable vote and reaction strings plus a non-null
 * bookmarked flag.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostViewer(
    val vote: String?,
    val reaction: String?,
    val bookmarked: Boolean,
)

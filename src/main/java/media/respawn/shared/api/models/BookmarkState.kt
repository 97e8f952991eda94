/*
 * Serializable record pairing a post id with whether that post is bookmarked.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class BookmarkState(
    val postId: String,
    val bookmarked: Boolean,
)

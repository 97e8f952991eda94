/*
 * Serializable related entry in which id and title are non-null and the other fields may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostRelatedItem(
    val id: String,
    val relatedPostId: String?,
    val title: String,
    val url: String?,
    val imageUrl: String?
)

/*
 * Serializable author data: id and username are required, while name, avatar and bio may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ArticleAuthor(
    val id: String,
    val name: String?,
    val username: String,
    val avatar: ResolvedMedia?,
    val bio: String?,
)

/*
 * Serializable comment author: name and avatar may be null, while id, username, path and url are
 * required strings.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentAuthor(
    val id: String,
    val username: String,
    val name: String?,
    val avatar: ResolvedMedia?,
    val path: String,
    val url: String
)

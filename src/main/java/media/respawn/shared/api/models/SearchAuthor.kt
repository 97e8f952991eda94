/*
 * Serializable author record from a search result, where only name and avatar may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SearchAuthor(
    val id: String,
    val name: String?,
    val username: String,
    val path: String,
    val url: String,
    val avatar: ResolvedMedia?,
    val postsCount: Int,
)

/*
 * Serializable tag record with identifiers, display name, path, URL and its post count.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class Tag(
    val id: String,
    val slug: String,
    val name: String,
    val path: String,
    val url: String,
    val postsCount: Int
)

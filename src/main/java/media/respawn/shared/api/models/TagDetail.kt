/*
 * Serializable record of one tag with its post count; only description may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TagDetail(
    val id: String,
    val slug: String,
    val name: String,
    val path: String,
    val url: String,
    val postsCount: Int,
    val description: String?,
)

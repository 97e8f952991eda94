/*
 * A serializable, immutable category record with identifiers, link paths, optional styling and a
 * post count.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * description, icon and color accept null; every other field needs a value.
 */
@Serializable
data class Category(
    val id: String,
    val slug: String,
    val name: String,
    val path: String,
    val url: String,
    val description: String?,
    val icon: String?,
    val color: String?,
    val postsCount: Int
)

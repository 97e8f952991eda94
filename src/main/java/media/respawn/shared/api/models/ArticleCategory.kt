/*
 * Serializable record of a category's id, slug and name, all required.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class ArticleCategory(
    val id: String,
    val slug: String,
    val name: String,
)

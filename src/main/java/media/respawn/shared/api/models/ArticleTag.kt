/*
 * Serializable article tag model whose id, slug and name are all required strings.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ArticleTag(
    val id: String,
    val slug: String,
    val name: String
)

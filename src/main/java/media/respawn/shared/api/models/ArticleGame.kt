/*
 * Serializable game record: id and slug are required, name and logo may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class ArticleGame(
    val id: String,
    val slug: String,
    val name: String?,
    val logo: ResolvedMedia?,
)

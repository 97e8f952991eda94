/*
 * Serializable record of one game: id and slug are required, while name and logo may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorGame(
    val id: String,
    val slug: String,
    val name: String?,
    val logo: ResolvedMedia?,
)

/*
 * Wraps a list of Category values under an items key for serialization.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CategoryList(
    val items: List<Category>
)

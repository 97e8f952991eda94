/*
 * Serializable detail route to a category, identified by its slug.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("category")
data class CategoryRoute(val slug: String) : DetailRoute {
    /**
     * Blank or whitespace-only slugs throw IllegalArgumentException.
     */
    init {
        require(slug.isNotBlank()) { "Category slug must not be blank" }
    }
}

/*
 * Serializable "tag" detail route identified by a slug.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tag")
data class TagRoute(val slug: String) : DetailRoute {
    init {
        // require throws IllegalArgumentException on empty or whitespace-only slugs.
        require(slug.isNotBlank()) { "Tag slug must not be blank" }
    }
}

/*
 * Serializable detail route to one comment, identified by its id.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("comment")
data class CommentRoute(val id: String) : DetailRoute {
    /**
     * Blank ids throw IllegalArgumentException.
     */
    init {
        require(id.isNotBlank()) { "Comment id must not be blank" }
    }
}

/*
 * Serializable post-flow route "post-versions" for one local draft; construction throws
 * IllegalArgumentException when the id is blank.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("post-versions")
data class PostVersionsRoute(
    override val localId: String,
) : PostFlowRoute {
    init {
        require(localId.isNotBlank()) { "Draft id must not be blank" }
    }
}

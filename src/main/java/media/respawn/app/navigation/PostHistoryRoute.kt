package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Route to the edit history for the draft with the given [localId].
 */
@Serializable
@SerialName("post-history")
data class PostHistoryRoute(
    override val localId: String,
) : PostFlowRoute {
    init {
        // Empty or whitespace-only ids make construction throw IllegalArgumentException.
        require(localId.isNotBlank()) { "Draft id must not be blank" }
    }
}

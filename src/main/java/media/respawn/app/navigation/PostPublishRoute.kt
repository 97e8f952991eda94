package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Route to the post publish options screen for the draft with the given [localId].
 */
@Serializable
@SerialName("post-publish")
data class PostPublishRoute(
    override val localId: String,
) : PostFlowRoute {
    init {
        // Empty or whitespace-only ids throw IllegalArgumentException, so a built route always
        // names a draft.
        require(localId.isNotBlank()) { "Draft id must not be blank" }
    }
}

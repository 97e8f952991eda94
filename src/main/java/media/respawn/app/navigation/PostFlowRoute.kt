package media.respawn.app.navigation

import kotlinx.serialization.Serializable

/** A route in the post flow. */
@Serializable
sealed interface PostFlowRoute : EditorRoute {
    /** The local id of the current draft, if any. */
    val localId: String?
}

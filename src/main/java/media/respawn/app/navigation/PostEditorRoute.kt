package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Route to the post editor with the given [post].
 *
 * The local id is only known when the edited post is a draft.
 */
@Serializable
@SerialName("post-editor")
data class PostEditorRoute(
    val post: EditedPost,
) : PostFlowRoute {
    /**
     * Null for every post that is not a draft; the safe cast never throws.
     */
    override val localId: String? get() = (post as? EditedPost.Draft)?.localId
}

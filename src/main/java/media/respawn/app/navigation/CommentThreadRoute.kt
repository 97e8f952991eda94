/*
 * Serializable detail route, named "comments", that opens a comment thread and turns its kind and
 * ref into a comments target.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import media.respawn.shared.comments.CommentsTarget

@Serializable
@SerialName("comments")
data class CommentThreadRoute(
    val kind: CommentThreadKind,
    val ref: String,
    val title: String,
) : DetailRoute {
    init {
        // A blank or whitespace-only ref throws IllegalArgumentException.
        require(ref.isNotBlank()) { "Comment thread ref must not be blank" }
    }

    val target: CommentsTarget
        get() = when (kind) {
            CommentThreadKind.Post -> CommentsTarget.Post(ref)
            CommentThreadKind.Test -> CommentsTarget.Test(ref)
        }
}

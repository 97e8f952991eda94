/*
 * Kinds of comment thread, serialized as lowercase post and test.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CommentThreadKind {
    @SerialName("post")
    Post,

    @SerialName("test")
    Test,
}

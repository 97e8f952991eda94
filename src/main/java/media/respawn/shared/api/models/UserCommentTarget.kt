/*
 * Serializable record naming a comment's target by kind, title, path and URL.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UserCommentTarget(
    val kind: String,
    val title: String,
    val path: String,
    val url: String
)

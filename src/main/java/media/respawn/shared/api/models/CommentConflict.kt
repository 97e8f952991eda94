/*
 * Serializable conflict payload with a required code and message; issues, reason and the current
 * Comment are optional and default to null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentConflict(
    val code: String,
    val message: String,
    val issues: List<ErrorIssue>? = null,
    val reason: String? = null,
    val current: Comment? = null,
)

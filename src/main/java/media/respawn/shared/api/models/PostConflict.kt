/*
 * Error code and message; issues, reason and current post decode as null when absent.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostConflict(
    val code: String,
    val message: String,
    val issues: List<ErrorIssue>? = null,
    val reason: String? = null,
    val current: EditorPost? = null,
)

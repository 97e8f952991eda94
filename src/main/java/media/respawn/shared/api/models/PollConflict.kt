/*
 * Serializable conflict error with required code and message; issues, reason and current poll
 * default to null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PollConflict(
    val code: String,
    val message: String,
    val issues: List<ErrorIssue>? = null,
    val reason: String? = null,
    val current: EditorPoll? = null,
)

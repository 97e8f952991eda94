/*
 * Serializable conflict body: code and message are required, while absent issues, reason or
 * current decode as null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class TestConflict(
    public val code: String,
    public val message: String,
    public val issues: List<ErrorIssue>? = null,
    public val reason: String? = null,
    public val current: EditorTest? = null,
)

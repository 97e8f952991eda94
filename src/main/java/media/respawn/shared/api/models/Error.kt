package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The error envelope every non-2xx reply carries. `code` and `message` are required; a body
 * without them is not an envelope. The last two fields default to null, so payloads without them
 * still decode. A conflict's `current` is read from the same body by the client itself.
 */
@Serializable
data class Error(
    val code: String,
    val message: String,
    val issues: List<ErrorIssue>? = null,
    val reason: String? = null,
)

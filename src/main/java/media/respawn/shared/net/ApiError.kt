package media.respawn.shared.net

import media.respawn.shared.api.ConflictReasonId
import media.respawn.shared.api.models.ErrorIssue

/**
 * A failed attempt, described by its HTTP `status`, the modeled `code` and
 * the `message`.
 *
 * `rawCode` carries the code string as received; for
 * `code == ApiErrorCode.UNKNOWN` it is the only way to learn what the
 * server said.
 */
data class ApiError(
    val status: Int,
    val code: ApiErrorCode,
    val rawCode: String,
    val message: String,
    val issues: List<ErrorIssue>,
    /** Advisory wait in whole seconds, or null when none was given. */
    val retryAfterSeconds: Long?,
    /** The typed conflict reason, or null when there is none. */
    val conflictReason: ConflictReasonId? = null,
)

/*
 * Lists the ways requesting a code or deleting an account can fail; both
 * DeletionCodeOutcome.Failed and AccountDeletionOutcome.Failed carry one of these.
 */
package media.respawn.shared.account

import media.respawn.shared.api.models.ErrorIssue

/** Failure surface for account deletion. */
sealed interface DeletionFailure {
    data object Unavailable : DeletionFailure
    data object ConfirmationChanged : DeletionFailure
    data object WrongPassword : DeletionFailure
    data object WrongCode : DeletionFailure
    data object ReauthExpired : DeletionFailure
    data object SessionEnded : DeletionFailure
    /**
     * retryAfterSeconds is nullable, so callers must handle a missing wait time here and in
     * CodeAttemptsExhausted.
     */
    data class RateLimited(val retryAfterSeconds: Long?) : DeletionFailure
    data class CodeAttemptsExhausted(val retryAfterSeconds: Long?) : DeletionFailure
    data object Banned : DeletionFailure
    data object Network : DeletionFailure
    /**
     * Because fields is a map, it holds at most one message per DeletionField.
     */
    data class Rejected(
        val fields: Map<DeletionField, String>,
        val other: List<ErrorIssue>,
    ) : DeletionFailure
    /**
     * Protocol and Server both keep the numeric status; Protocol pairs it with a free-form reason,
     * Server with a code string.
     */
    data class Protocol(val status: Int, val reason: String) : DeletionFailure
    data class Server(val status: Int, val code: String) : DeletionFailure
}

/*
 * Sends user reports through a ReportSource and turns each ApiResult into a ReportOutcome. A
 * Mutex-guarded map holds one pending entry per target, so resending an identical report reuses
 * the idempotency key it was first sent with. The key is kept after network failures, protocol
 * violations, server errors, rate limits and unsupported-version errors, and dropped after any
 * other result.
 */
package media.respawn.shared.reports

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.statusId
import media.respawn.shared.api.models.CreateReportInput
import media.respawn.shared.api.models.CreateReportInputReason
import media.respawn.shared.api.models.ReportReceipt
import media.respawn.shared.api.models.ReportTargetInput
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations

class Reports(
    private val source: ReportSource,
    private val violations: ContractViolations,
    private val newKey: () -> String,
) {
    private val lock = Mutex()

    // Reuses the idempotency key of an unfinished report for the same target and body.
    private val pending = mutableMapOf<ReportTargetInput, PendingReport>()

    suspend fun report(target: ReportTarget, reason: CreateReportInputReason, comment: String?): ReportOutcome {
        // The comment is trimmed and a blank one becomes null, so "  " and null build equal inputs
        // and therefore share a key.
        val input = CreateReportInput(target.input(), reason, comment?.trim()?.takeIf { it.isNotEmpty() })
        // The stored key is reused only when its input equals the new one. A different reason or
        // comment for the same target replaces the entry with a fresh key from newKey.
        val key = lock.withLock { pending[input.target] ?.takeIf { it.input == input } ?.key ?: PendingReport(input, newKey()).also { pending[input.target] = it }.key }
        // The request runs outside the lock, so a slow call does not block reports for other
        // targets.
        val result = source.create(key, input)

        if (result.keepsKey()) {
            return result.outcome()
        }

        // The entry is removed only if it still holds this call's key, because a concurrent report
        // with another body may have replaced it meanwhile.
        lock.withLock { if (pending[input.target] ?.key == key) pending.remove(input.target) }

        return result.outcome()
    }

    private fun ApiResult<ReportReceipt>.outcome(): ReportOutcome = when (this) {
        is ApiResult.Success -> ReportOutcome.Accepted(value.id, value.statusId)
        is ApiResult.Error ->
            when {
                error.code == ApiErrorCode.UNAUTHORIZED -> ReportOutcome.SignInRequired
                error.code == ApiErrorCode.RATE_LIMITED -> ReportOutcome.RateLimited(error.retryAfterSeconds)
                // Only validation failures naming body.target become OwnContent; any other
                // validation failure falls through to Failed.
                error.code == ApiErrorCode.VALIDATION_FAILED && error.issues.any { it.path == SELF_ISSUE_PATH } -> ReportOutcome.OwnContent
                // A conflict is recorded as a contract violation, since a key is only ever resent
                // with the input it was created for.
                error.code == ApiErrorCode.CONFLICT -> ReportOutcome.Failed(violations.violation(ContractOperation.CREATE_REPORT, error.status, "CONFLICT to POST reports with a key that never went with another body"))
                else -> ReportOutcome.Failed(this)
            }
        is ApiResult.NetworkFailure -> ReportOutcome.NetworkFailure(cause)
        is ApiResult.ProtocolViolation -> ReportOutcome.Failed(this)
    }

    // True when a retry of the same report may still be sent with the same key.
    private fun ApiResult<*>.keepsKey(): Boolean = when (this) {
        is ApiResult.Success -> false
        is ApiResult.NetworkFailure, is ApiResult.ProtocolViolation -> true
        is ApiResult.Error -> error.status >= SERVER_ERRORS || error.code == ApiErrorCode.RATE_LIMITED || error.code == ApiErrorCode.VERSION_UNSUPPORTED
    }

    private class PendingReport(
        val input: CreateReportInput,
        val key: String,
    )

    private companion object {
        const val SELF_ISSUE_PATH = "body.target"
        const val SERVER_ERRORS = 500
    }
}

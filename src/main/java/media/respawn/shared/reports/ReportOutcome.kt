package media.respawn.shared.reports

import java.io.IOException

import media.respawn.shared.api.ReportStatusId
import media.respawn.shared.net.ApiResult

/**
 * The result of one report submission attempt.
 */
sealed interface ReportOutcome {
    /**
     * The report was accepted as reportId with the given status.
     */
    data class Accepted(val reportId: String, val status: ReportStatusId) : ReportOutcome
    /**
     * The report needs a signed-in user.
     */
    data object SignInRequired : ReportOutcome
    /**
     * Too many reports were sent; retryAfterSeconds is null when no retry delay was given.
     */
    data class RateLimited(val retryAfterSeconds: Long?) : ReportOutcome
    /** The report targets the user's own content. */
    data object OwnContent : ReportOutcome
    /** An API failure not covered by the other outcomes. */
    data class Failed(val failure: ApiResult.Failure) : ReportOutcome
    /** An I/O failure while sending the report. */
    data class NetworkFailure(val cause: IOException) : ReportOutcome
}

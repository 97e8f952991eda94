package media.respawn.app.ui.reports

import media.respawn.shared.net.ApiResult

/** What a send that did not land reports back. */
sealed interface ReportFailure {
    /** The server refused the report. */
    data class Failed(val failure: ApiResult.Failure) : ReportFailure

    /** The server asked for a pause; how long, when it said. */
    data class RateLimited(val retryAfterSeconds: Long?) : ReportFailure

    /** The network never reached the server. */
    data object Network : ReportFailure
}

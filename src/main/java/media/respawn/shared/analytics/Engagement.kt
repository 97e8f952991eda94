package media.respawn.shared.analytics

import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.SubmissionOutcome
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded

/**
 * Wraps a state write's `ApiResult`, firing the report only on `Success`.
 * A pure pass-through: the result itself is returned untouched.
 */
private fun <T> ApiResult<T>.tracked(analytics: Analytics, event: () -> AnalyticsEvent): ApiResult<T> {
    // The event is a lambda, so it is built only on Success.
    if (this is ApiResult.Success) analytics.track(event())
    return this
}

/**
 * Tracks an authoring submission outcome when the result is a successful
 * [Guarded.Done]; any other result passes through unreported.
 */
internal fun <C> ApiResult<Guarded<SubmissionOutcome, C>>.trackedSubmission(
    kind: DraftKind,
    analytics: Analytics,
): ApiResult<Guarded<SubmissionOutcome, C>> {
    if (this is ApiResult.Success) {
        // Only Done is reported; any other Guarded value passes through silently.
        val done = value as? Guarded.Done
        if (done != null) {
            // known() throws IllegalArgumentException here, after the write already succeeded, if
            // kind.key or the outcome code is off the machine-code shape.
            analytics.track(
                AnalyticsEvent.WorkSubmitted(
                    kind = MachineCode.known(kind.key),
                    outcome = MachineCode.known(done.value.code),
                ),
            )
        }
    }
    return this
}

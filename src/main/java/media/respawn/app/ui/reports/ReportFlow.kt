package media.respawn.app.ui.reports

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.app.ui.blocks.BlockFlow
import media.respawn.shared.api.ReportStatusId
import media.respawn.shared.reports.ReportOutcome

/**
 * Drives the report sheet: opening it, sending it and settling the
 * outcome. Guests are sent to [onSignIn] instead of getting a sheet.
 */
internal class ReportFlow(
    private val environment: ReportsEnvironment,
    private val scope: CoroutineScope,
    private val onSignIn: () -> Unit,
) {
    /**
     * The block flow an accepted report continues into when blocking
     * was chosen too.
     */
    val blocking: BlockFlow = BlockFlow(
        environment = environment.blocks,
        scope = scope,
        onSignIn = onSignIn,
    )

    /** The open sheet, while one is open. */
    var draft by mutableStateOf<ReportDraft?>(null)
        private set

    /** The terminal outcome the last send reached. */
    var notice by mutableStateOf<ReportNotice?>(null)
        private set

    /**
     * Open a report sheet for [subject]. Only signed-in members report:
     * a guest goes to sign-in without a sheet opening.
     */
    fun start(subject: ReportSubject) {
        if (environment.reporter.value is Reporter.Guest) {
            onSignIn()
            return
        }
        val blockable = subject.blockable
        draft = ReportDraft(
            subject = subject,
            offersBlock = blockable != null &&
                environment.blocks.blocks.status(blockable.userId).value.blocked != true,
        )
    }

    /** Close the sheet without sending; the draft is gone. */
    fun dismiss() {
        draft = null
    }

    /** The notice just shown was shown: nothing re-announces it. */
    fun noticeShown() {
        notice = null
    }

    /**
     * Send the open sheet. One send at a time; a failure stays on the
     * sheet while it is open, the other outcomes close it.
     *
     * @throws IllegalStateException with no sheet open, no reason on it,
     * or a send already in flight.
     */
    fun send() {
        val current = draft
        check(current != null) { "A report is sent from its open sheet" }
        check(current.canSend) { "A report is sent with a reason, one send at a time" }
        // canSend has already proved this non-null. The reason is captured here, so a pick made
        // during the send doesn't change what is sent.
        val reason = checkNotNull(current.reason)
        current.sending = true
        // Clears the previous error so it doesn't stay on screen during a retry.
        current.failure = null
        scope.launch {
            val outcome = try {
                environment.reports.report(
                    target = current.subject.target,
                    reason = reason,
                    comment = current.comment.text.toString(),
                )
            } finally {
                // In finally, so a throwing or cancelled send still re-enables canSend. In that
                // case settle() is skipped and no outcome is shown.
                current.sending = false
            }
            settle(current, outcome)
        }
    }

    /** Settle one completed send against its draft's sheet. */
    private fun settle(current: ReportDraft, outcome: ReportOutcome) {
        when (outcome) {
            is ReportOutcome.Accepted -> {
                close(current)
                notice =
                    if (outcome.status == ReportStatusId.InReview) {
                        ReportNotice.AlreadyInReview
                    } else {
                        ReportNotice.Sent
                    }
                // offersBlock was fixed when the sheet opened, so alsoBlock is ignored unless
                // blocking was offered then.
                if (current.offersBlock && current.alsoBlock) {
                    current.subject.blockable?.let(blocking::blockConfirmed)
                }
            }

            ReportOutcome.OwnContent -> {
                close(current)
                notice = ReportNotice.OwnContent(current.subject.target)
            }

            ReportOutcome.SignInRequired -> {
                // Sign-in replaces any notice; the draft is dropped, not kept for after sign-in.
                close(current)
                onSignIn()
            }

            is ReportOutcome.RateLimited -> fail(current, ReportFailure.RateLimited(outcome.retryAfterSeconds))

            is ReportOutcome.NetworkFailure -> fail(current, ReportFailure.Network)

            is ReportOutcome.Failed -> {
                if (outcome.failure.isGone()) {
                    // The subject vanished before the report landed.
                    close(current)
                    notice = ReportNotice.Unavailable
                } else {
                    fail(current, ReportFailure.Failed(outcome.failure))
                }
            }
        }
    }

    /** Close [current] when it is still the open sheet. */
    private fun close(current: ReportDraft) {
        // The sheet may have been dismissed, or a new one opened, while this send was in flight. A
        // late outcome must not close a sheet it didn't belong to.
        if (draft === current) draft = null
    }

    /** Show [failure] under [current] while it is open; otherwise announce that nothing was sent. */
    private fun fail(
        current: ReportDraft,
        failure: ReportFailure,
    ) {
        // A failure on a closed sheet would go unseen, so it becomes a NotSent notice instead.
        if (draft === current) current.failure = failure else notice = ReportNotice.NotSent
    }
}

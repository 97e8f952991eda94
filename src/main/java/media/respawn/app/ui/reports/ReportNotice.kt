package media.respawn.app.ui.reports

import media.respawn.shared.reports.ReportTarget

/** The single terminal notice a report settles into. */
sealed interface ReportNotice {
    /** The report was accepted and is waiting for a moderator. */
    data object Sent : ReportNotice

    /** The report was accepted while the target is already in review. */
    data object AlreadyInReview : ReportNotice

    /** The target is the reporter's own content. */
    data class OwnContent(val target: ReportTarget) : ReportNotice

    /** The subject vanished before the report landed. */
    data object Unavailable : ReportNotice

    /** A send failed after its sheet had closed; nothing was sent. */
    data object NotSent : ReportNotice
}

package media.respawn.app.ui.reports

/**
 * Who is filing a report.
 */
sealed interface Reporter {
    /** Not signed in. */
    data object Guest : Reporter

    /** Signed in as [userId]. */
    data class SignedIn(
        val userId: String?,
    ) : Reporter
}

package media.respawn.app.ui.reports

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import media.respawn.shared.api.models.CreateReportInputReason

/**
 * An open report sheet: what is being reported, the drafted input, and
 * where its last send stood.
 */
internal class ReportDraft(
    /** What this report is about. */
    val subject: ReportSubject,
    /**
     * Offer blocking as a secondary choice: the author is present and
     * not blocked already.
     */
    val offersBlock: Boolean,
) {
    /** The reason picked so far, if any. */
    var reason by mutableStateOf<CreateReportInputReason?>(null)
        /**
         * Reason only changes through choose().
         */
        private set

    /** Block the author once the report is accepted. */
    var alsoBlock by mutableStateOf(false)

    /** The optional comment, whatever the reason. */
    val comment = TextFieldState()

    /** A send is in flight. */
    var sending by mutableStateOf(false)
        /**
         * Only ReportFlow sets this. It is true from the start of a send until it returns or
         * throws.
         */
        internal set

    /** The latest failure of a send, cleared when the next send starts. */
    var failure by mutableStateOf<ReportFailure?>(null)
        /**
         * Only ReportFlow writes this. It stays null while the latest send is in flight.
         */
        internal set

    /** A report goes out only with a reason and only alone in flight. */
    val canSend: Boolean
        get() = reason != null && !sending

    /** Record the reason picked. */
    fun choose(reason: CreateReportInputReason) {
        this.reason = reason
    }
}

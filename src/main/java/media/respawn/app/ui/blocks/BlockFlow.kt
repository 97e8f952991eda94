package media.respawn.app.ui.blocks

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.app.ui.reports.Reporter
import media.respawn.shared.blocks.BlockFailure
import media.respawn.shared.blocks.BlockOutcome

/** Drives the block panel's Block / Unblock affordances. */
class BlockFlow(
    private val environment: BlocksEnvironment,
    private val scope: CoroutineScope,
    private val onSignIn: () -> Unit,
) {

    /** The user awaiting confirmation in the block dialog, or null when none. */
    var confirming: BlockSubject? by mutableStateOf(null)
        private set

    /** Outcomes to show as snackbars. */
    var notice: BlockNotice? by mutableStateOf(null)
        private set

    fun block(subject: BlockSubject) {
        // Guests are sent to sign-in before any dialog opens, so confirm() only runs for a
        // signed-in reader.
        if (environment.reader.value is Reporter.Guest) {
            onSignIn()
            return
        }
        confirming = subject
    }

    fun confirm() {
        // Calling confirm() with no dialog open throws IllegalStateException instead of sending a
        // request.
        val subject = checkNotNull(confirming) { "A block is confirmed from its open dialog" }
        // The dialog closes at once; the result arrives later through notice.
        confirming = null
        change(subject, blocked = true)
    }

    fun dismiss() {
        confirming = null
    }

    /** Block already confirmed elsewhere, so no dialog is shown. */
    fun blockConfirmed(subject: BlockSubject) {
        change(subject, blocked = true)
    }

    fun unblock(subject: BlockSubject) {
        if (environment.reader.value is Reporter.Guest) {
            onSignIn()
            return
        }
        change(subject, blocked = false)
    }

    /** Undoes the earlier change. */
    fun undo(changed: BlockNotice.Changed) {
        // This requests the opposite of the server's verdict, which may differ from what was
        // originally asked.
        change(changed.subject, blocked = !changed.blocked)
    }

    /** The notice was dismissed or replaced. */
    fun noticeShown() {
        notice = null
    }

    private fun change(subject: BlockSubject, blocked: Boolean) {
        // Each change runs in its own coroutine, so the last one to finish sets notice.
        scope.launch {
            when (val outcome = environment.blocks.set(subject.userId, blocked)) {
                is BlockOutcome.Settled -> {
                    // The notice shows outcome.blocked, the server's result, not the requested
                    // direction.
                    notice = BlockNotice.Changed(subject, blocked = outcome.blocked)
                }

                is BlockOutcome.Failed -> {
                    environment.blocks.dismissFailure(subject.userId)
                    // signInRequired routes to auth instead of a snackbar.
                    if (outcome.failure == BlockFailure.SignInRequired) onSignIn() else {
                        notice = BlockNotice.Failed(subject, wanted = blocked, failure = outcome.failure)
                    }
                }

                // An ended session shows no snackbar and does not prompt sign-in.
                BlockOutcome.SessionEnded -> Unit
            }
        }
    }
}

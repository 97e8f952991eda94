package media.respawn.shared.notifications

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Work that must die with the session it started in.
 *
 * Everything launched for a session belongs to one child scope of [parent], so ending the session
 * is one cancellation. Work that must survive a session belongs on the parent.
 *
 * Work is started with [CoroutineStart.UNDISPATCHED], so it runs up to its first suspension before
 * [launch] returns.
 */
internal class SessionWork(
    private val parent: CoroutineScope,
) {
    private val current = MutableStateFlow(newScope())

    /** The session's job. Work launched now is a child of it. */
    val job: Job
        get() = checkNotNull(current.value.coroutineContext[Job])

    /** Starts [block] under the current session. */
    fun launch(block: suspend () -> Unit) {
        current.value.launch(start = CoroutineStart.UNDISPATCHED) { block() }
    }

    /** Cancels everything launched since the last call and starts a fresh session. */
    fun end() {
        val previous = current.value
        // Install the new scope before cancelling the old one, so a launch made while the old work
        // unwinds joins the fresh session instead of a cancelled scope.
        current.value = newScope()
        previous.cancel("The session ended")
    }

    private fun newScope(): CoroutineScope =
        CoroutineScope(parent.coroutineContext + SupervisorJob(parent.coroutineContext[Job]))
}

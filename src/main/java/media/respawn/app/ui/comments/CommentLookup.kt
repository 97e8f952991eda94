package media.respawn.app.ui.comments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import media.respawn.shared.comments.CommentFocus
import media.respawn.shared.comments.CommentLocation
import media.respawn.shared.comments.CommentSource
import media.respawn.shared.comments.CommentsTarget
import media.respawn.shared.comments.locate

/**
 * Locates a comment by its id and opens the thread it belongs to.
 */
class CommentLookup(
    val id: String,
    private val source: CommentSource,
    private val ticket: () -> Long,
    private val scope: CoroutineScope,
    private val open: (CommentsTarget, CommentFocus) -> CommentThreadHolder,
) {
    private val mutableState = MutableStateFlow<CommentLookupState>(CommentLookupState.Locating)
    /** Current lookup state. */
    val state: StateFlow<CommentLookupState> = mutableState.asStateFlow()

    /**
     * Stays null until the first lookup; start relies on this to run only once.
     */
    private var job: Job? = null

    /** Begins a lookup once. */
    fun start() { if (job == null) lookUp() }

    /** Begins a fresh lookup. */
    fun lookUpAnew() { lookUp() }

    /** Re-runs a failed lookup, or retries a found thread. */
    fun retry() {
        // While locating or off-app, a retry does nothing.
        when (val current = state.value) {
            CommentLookupState.Locating, is CommentLookupState.OffApp -> {}
            is CommentLookupState.Failed -> lookUp()
            is CommentLookupState.Found -> current.thread.retry()
        }
    }

    /** Retries once the network is back. */
    fun onNetworkAvailable() = retry()

    /** Looks the comment up again if its thread was found. */
    fun reload() { if (state.value is CommentLookupState.Found) lookUp() }

    private fun lookUp() {
        // Cancels the running lookup so an older result cannot overwrite a newer one.
        job?.cancel()
        // The state resets at once, so retry is ignored until the new result lands.
        mutableState.value = CommentLookupState.Locating
        job = scope.launch {
            // The ticket is read when the coroutine runs, not when lookUp is called.
            val ticket = this@CommentLookup.ticket()
            mutableState.value = when (val located = source.locate(id)) {
                is CommentLocation.Found -> CommentLookupState.Found(
                    located.target,
                    located.context.target.title,
                    open(located.target, CommentFocus(located.context, ticket)),
                )
                is CommentLocation.OffApp -> CommentLookupState.OffApp(located.url)
                is CommentLocation.Failed -> CommentLookupState.Failed(located.failure)
            }
        }
    }
}

/*
 * Fetches the latest comments through a rate-limit gate and publishes the outcome as a state flow.
 * Start runs only the first load, while refresh reloads unless a fetch is still running.
 */
package media.respawn.shared.comments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.RateLimitGate

class LatestCommentsRepository(
    private val source: CommentSource,
    private val scope: CoroutineScope,
) {
    private val mutableState = MutableStateFlow<LatestCommentsLoad>(LatestCommentsLoad.Loading)
    val state: StateFlow<LatestCommentsLoad> = mutableState.asStateFlow()

    private val gate = RateLimitGate(scope)
    private var job: Job? = null
    private var started = false

    fun start() {
        if (started) return
        started = true
        load()
    }

    fun refresh() {
        // Skips while a fetch is active, so refreshes never overlap; a finished or absent job lets
        // it through.
        if (job?.isActive == true) return
        started = true
        load()
    }

    private fun load() {
        // A failure is replaced by Loading before retrying, whereas Loaded items stay shown until
        // the new result arrives.
        if (state.value is LatestCommentsLoad.Failed) {
            mutableState.value = LatestCommentsLoad.Loading
        }
        job = scope.launch {
            mutableState.value = when (val result = gate.call { source.latest() }) {
                is ApiResult.Success -> LatestCommentsLoad.Loaded(result.value.items)
                is ApiResult.Failure -> LatestCommentsLoad.Failed(result)
            }
        }
    }
}

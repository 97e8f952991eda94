package media.respawn.shared.games

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * Loads one piece of game data on [start] and hands it out as state. The call goes through the
 * [RateLimitGate].
 */
class GameResource<T : Any>(
    private val scope: CoroutineScope,
    private val gate: RateLimitGate,
    private val fetch: suspend () -> ApiResult<T>,
) {
    private val mutableState = MutableStateFlow<CatalogLoad<T>>(CatalogLoad.NotLoaded)
    val state: StateFlow<CatalogLoad<T>> = mutableState.asStateFlow()

    /** Load on first call. Idempotent after that. */
    fun start() {
        // Only NotLoaded starts a load, so calls while loading, after success or after failure do
        // nothing.
        if (state.value == CatalogLoad.NotLoaded) load()
    }

    /** Try again after a failure. Does nothing once a load has succeeded. */
    fun retry() {
        if (state.value is CatalogLoad.Failed) load()
    }

    private fun load() {
        // Set before launching so a second start or retry sees Loading and does not launch another
        // fetch.
        mutableState.value = CatalogLoad.Loading
        scope.launch {
            // Success keeps the value; failure keeps the whole ApiResult.Failure for the caller to
            // inspect.
            mutableState.value = when (val result = gate.call { fetch() }) {
                is ApiResult.Success -> CatalogLoad.Loaded(result.value)
                is ApiResult.Failure -> CatalogLoad.Failed(result)
            }
        }
    }
}

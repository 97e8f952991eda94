/*
 * Keeps a debounced game search as one observable state. Typing updates the shown input at once,
 * and the normalized query is fetched after a quiet period. Each new fetch cancels the one before
 * it, so only the latest request can write games or a failure. start fetches the current query
 * with no delay, and retry refetches only after a failure.
 */
package media.respawn.shared.authoring

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import media.respawn.shared.net.ApiResult
import media.respawn.shared.search.normalizedQuery

/**
 * Debounced find-games query.
 */
public class EditorGameSearch(private val api: EditorMetaApi, private val scope: CoroutineScope, private val debounce: Duration = DEFAULT_DEBOUNCE) {

	/**
	 * Starts with empty input, a null query, no games and not loading.
	 */
	private val mutableState = MutableStateFlow(EditorGameSearchState("", null, emptyList(), false, null))
	public val state: StateFlow<EditorGameSearchState> = mutableState.asStateFlow()
	/**
	 * Latest fetch job. It stays null until the first start or input call, so start launches at
	 * most once and only if nothing ran before it.
	 */
	private var ask: Job? = null

	public fun start() {
		if (ask == null) startOver(state.value.query, pause = false)
	}

	public fun input(text: String) {
		// Blank normalized text becomes null, so an empty box asks api.games(null).
		val query = normalizedQuery(text, QUERY_MAX_LENGTH).ifEmpty { null }
		mutableState.update { it.copy(input = text) }
		// Text that normalizes to the query already launched leaves its results or pending request
		// alone.
		if (ask != null && query == state.value.query) return
		startOver(query, pause = true)
	}

	public fun retry() {
		if (state.value.failure != null) startOver(state.value.query, pause = false)
	}

	private fun startOver(query: String?, pause: Boolean) {
		// Cancelling first keeps a slow older reply from overwriting newer state.
		ask?.cancel(CancellationException("Game query replaced"))
		// Earlier games stay visible while loading and are replaced only on success.
		mutableState.update { it.copy(query = query, loading = true, failure = null) }
		ask = scope.launch {
			if (pause) delay(debounce)
			val response = api.games(query)
			when (response) {
				is ApiResult.Success -> mutableState.update { it.copy(games = response.value.items, loading = false) }
				is ApiResult.Failure -> mutableState.update { it.copy(loading = false, failure = response) }
			}
		}
	}

	public companion object {
		/** Quiet period before the query tracks typing. */
		public val DEFAULT_DEBOUNCE: Duration = 300.milliseconds
		public const val QUERY_MAX_LENGTH: Int = 100
	}
}

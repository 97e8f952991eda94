package media.respawn.shared.authoring

import media.respawn.shared.api.models.EditorGame
import media.respawn.shared.net.ApiResult

/**
 * games keeps the last successful results while a new query loads or after it fails.
 */
public data class EditorGameSearchState(
	/** Text currently entered by the person. Includes pauses shorter than the debounce. */
	val input: String,
	/** The normalized value whose results are settled or currently loading. */
	val query: String?,
	val games: List<EditorGame>,
	val loading: Boolean,
	val failure: ApiResult.Failure?,
)

package media.respawn.shared.search

import media.respawn.shared.net.ApiResult

/** Where a search currently stands. */
sealed interface SearchPhase {
    /** Nothing typed. No query exists, so the API is never called. */
    data object Idle : SearchPhase

    /** The input is too short to be searched for. */
    data object TooShort : SearchPhase

    /**
     * A query is in flight.
     *
     * [shown] is what the screen keeps rendering while the request runs, or null
     * when there is nothing to keep.
     *
     * [rateLimited] tells whether this query has run into the rate limit.
     */
    data class Searching(
        val query: String,
        val shown: SearchOverview?,
        val rateLimited: Boolean,
    ) : SearchPhase

    /** The overview the user is looking at. */
    data class Found(val overview: SearchOverview) : SearchPhase

    /** The first page of the *whole* query could not be loaded. */
    data class Failed(val query: String, val failure: ApiResult.Failure) : SearchPhase
}

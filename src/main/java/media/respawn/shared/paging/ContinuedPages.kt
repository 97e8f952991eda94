package media.respawn.shared.paging

import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.CursorPager
import media.respawn.shared.net.PageLoad

/**
 * Continues a list that is already partly shown. The first page is requested from the given resume
 * cursor; when the pager asks for a restart, the list is loaded once more from its first page.
 *
 * Ids the user already has are skipped, including ones seen on earlier pages, so an append never
 * repeats a visible item.
 */
class ContinuedPages<T>(
    /** Items already rendered before this instance took over. */
    shown: List<T>,
    /** The cursor to continue from, used for the pager's first-page request. */
    continueFrom: String?,
    private val idOf: (T) -> String,
    fetch: suspend (cursor: String?) -> ApiResult<CursorPage<T>>,
) {
    /**
     * Grows as appended() records every id it lets through.
     */
    private val shownIds = shown.mapTo(mutableSetOf(), idOf)

    /** Cursor for first-page requests; cleared once it has been used successfully or has expired. */
    private var start: String? = continueFrom

    private val pager = CursorPager<T> { cursor ->
        val result = fetch(cursor ?: start)
        // A first-page request uses the resume point until that request succeeds or its cursor expires.
        if (cursor == null && (result is ApiResult.Success || result.isCursorExpired())) start = null
        result
    }

    suspend fun loadNext(): ContinuedLoad<T> = when (val load = pager.loadNext()) {
        is PageLoad.Loaded -> appended(load)
        // A finished list is reported as an empty append, not as a failure.
        PageLoad.AlreadyComplete -> ContinuedLoad.Appended(emptyList(), endReached = true)
        // The retry goes out with a null cursor. If start was cleared on expiry, it reloads the
        // list from its true first page.
        PageLoad.RestartRequired -> when (val restarted = pager.loadNext()) {
            is PageLoad.Loaded -> appended(restarted)
            is PageLoad.Failed -> ContinuedLoad.Failed(restarted.failure)
            PageLoad.AlreadyComplete, PageLoad.RestartRequired -> error("A first page cannot be complete or expired: $restarted")
        }
        is PageLoad.Failed -> ContinuedLoad.Failed(load.failure)
    }

    /**
     * Set.add returns false for an id already present, so this single pass drops entries already
     * shown, seen on earlier pages or repeated within this page, and records the rest.
     */
    private fun appended(load: PageLoad.Loaded<T>): ContinuedLoad.Appended<T> = ContinuedLoad.Appended(
        items = load.items.filter { shownIds.add(idOf(it)) },
        endReached = load.endReached,
    )

    private fun ApiResult<*>.isCursorExpired(): Boolean =
        this is ApiResult.Error && error.code == ApiErrorCode.CURSOR_EXPIRED
}

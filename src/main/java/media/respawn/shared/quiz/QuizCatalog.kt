package media.respawn.shared.quiz

import kotlinx.coroutines.CoroutineScope
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.paging.PagedList
import media.respawn.shared.screen.ScreenStates

/** Quizzes - an infinitely scrolling pager per filter set. */
class QuizCatalog(
    private val source: QuizSource,
    scope: CoroutineScope,
    private val clock: Clock = Clock.System,
) {
    /**
     * One gate is shared by every filter's list, so all catalog fetches pass through the same
     * RateLimitGate.
     */
    private val gate = RateLimitGate(scope)
    /**
     * QuizFilter is a data class, so equal filter values map to the same list. Success is
     * rewrapped as a CursorPage of items and nextCursor; a Failure passes through unchanged.
     */
    private val lists = ScreenStates<QuizFilter, PagedList<TestCard>>(scope, LISTS) { filter, listScope ->
        PagedList(
            scope = listScope,
            gate = gate,
            idOf = TestCard::id,
            clock = clock,
            fetch = { cursor ->
                when (val result = source.catalog(filter, cursor)) {
                    is ApiResult.Success -> ApiResult.Success(CursorPage(result.value.items, result.value.nextCursor))
                    is ApiResult.Failure -> result
                }
            },
        )
    }

    /** Items + load state for [filter]. */
    fun list(filter: QuizFilter): PagedList<TestCard> = lists[filter]

    /**
     * Triggers a background refresh of the list for [filter] once its last load
     * is older than [STALE_AFTER]; otherwise the cached items are served.
     */
    fun refreshIfStale(filter: QuizFilter) {
        lists[filter].refreshIfOlderThan(STALE_AFTER)
    }

    /** Restart every quiz list from page one. */
    fun reload() {
        lists.values.forEach(PagedList<TestCard>::reload)
    }

    /** Connectivity returned: retry failed pages. */
    fun onNetworkAvailable() = lists.values.forEach(PagedList<TestCard>::retry)

    companion object {
        private const val LISTS = 6
        // Five minutes; a list last loaded within this window keeps serving its cached items.
        val STALE_AFTER = 5.toDuration(DurationUnit.MINUTES)
    }
}

package media.respawn.shared.games

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameCatalogPage
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.paging.PagedList
import media.respawn.shared.paging.PagedListState

/**
 * A catalog browse list: a PagedList over catalog pages, with the result's `total`
 * exposed alongside the paging state.
 */
class GameCatalogList internal constructor(
    scope: CoroutineScope,
    gate: RateLimitGate,
    fetch: suspend (String?) -> ApiResult<GameCatalogPage>,
) {
    private val _total = MutableStateFlow<Int?>(null)
    /** total across the whole filtered result, or null until the first page lands */
    val total: StateFlow<Int?> = _total.asStateFlow()

    private val list = PagedList<GameCard>(
        scope = scope,
        gate = gate,
        idOf = GameCard::id,
        fetch = { cursor ->
            when (val result = fetch(cursor)) {
                is ApiResult.Success -> {
                    // Set from every successful page, so the most recent page's total wins; a
                    // failed fetch leaves the last known value in place.
                    _total.value = result.value.total
                    // total is dropped here; PagedList only sees the items and the next cursor.
                    ApiResult.Success(CursorPage(result.value.items, result.value.nextCursor))
                }
                is ApiResult.Failure -> result
            }
        },
    )

    /**
     * Paging state carries no total; read total alongside it.
     */
    val state: StateFlow<PagedListState<GameCard>> = list.state

    fun start() = list.start()
    fun loadMore() = list.loadMore()
    fun retry() = list.retry()
}

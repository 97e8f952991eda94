/*
 * Keeps a searchable, paged list of tags and publishes it as a single StateFlow of TagListState. A
 * change of filter cancels the current walk and starts a new one in a fresh child scope. After an
 * optional debounce, that walk builds a PagedList over TaxonomySource.tags and copies each page
 * snapshot into the shared state. loadMore and retry go to whichever PagedList the latest walk
 * created.
 */
package media.respawn.shared.taxonomy

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import media.respawn.shared.api.models.Tag
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.paging.PagedList
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.search.normalizedQuery

class TagDirectory(
    private val source: TaxonomySource,
    private val scope: CoroutineScope,
    private val debounce: Duration = TAG_FILTER_DEBOUNCE,
) {
    private val mutableState = MutableStateFlow(
        TagListState(
            input = "",
            query = null,
            tags = emptyList(),
            endReached = false,
            loading = null,
            failure = null,
            listId = 0L,
            revision = 0L,
        ),
    )

    val state: StateFlow<TagListState> = mutableState.asStateFlow()

    private val gate = RateLimitGate(scope)
    /**
     * walk, walkScope and list belong to the latest startOver call and are replaced together; list
     * stays null until that walk's delay ends.
     */
    private var walk: Job? = null
    private var walkScope: CoroutineScope? = null
    private var list: PagedList<Tag>? = null

    fun start() {
        if (walk != null) return
        startOver(state.value.query, pause = false)
    }

    fun input(text: String) {
        // An empty normalized query becomes null, meaning no filter.
        val query = normalizedQuery(text, TAG_QUERY_MAX_LENGTH).ifEmpty { null }
        mutableState.update { it.copy(input = text) }
        // With the same query as the running walk, only the raw text is recorded and nothing is
        // refetched.
        if (walk != null && query == state.value.query) return
        startOver(query, pause = true)
    }

    fun loadMore() {
        list?.loadMore()
    }

    fun retry() {
        list?.retry()
    }

    fun onNetworkAvailable() {
        retry()
    }

    private fun startOver(
        query: String?,
        pause: Boolean,
    ) {
        // Cancelling the previous scope stops its fetches and its collector, so its pages cannot
        // overwrite the new state.
        walkScope?.cancel("Tag filter replaced")
        // The SupervisorJob is parented to the outer scope's Job, so cancelling the outer scope
        // still stops this walk.
        val owner = CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]))
        walkScope = owner
        // Until the new PagedList exists, loadMore and retry do nothing.
        list = null
        mutableState.update {
            it.copy(
                query = query,
                endReached = false,
                loading = TagLoadStage.First,
                failure = null,
            )
        }
        // Revisions continue from here, so they keep rising across walks: base 7 plus page
        // revision 1 publishes 8.
        val base = state.value.revision
        walk = owner.launch {
            // A newer input cancels this walk during the delay, so three characters typed 100 ms
            // apart cause one fetch, 300 ms after the last.
            if (pause) delay(debounce) else delay(Duration.ZERO)
            val paged = PagedList(
                scope = owner,
                gate = gate,
                idOf = Tag::id,
                fetch = { cursor: String? ->
                    when (val result = source.tags(query, cursor, null)) {
                        is ApiResult.Success -> ApiResult.Success(CursorPage(result.value.items, result.value.nextCursor))
                        is ApiResult.Failure -> result
                    }
                },
            )
            list = paged
            paged.start()
            var replaced = false
            paged.state.collect { page ->
                if (page.revision == 0L) return@collect
                mutableState.update { current ->
                    // The first emission of a new walk starts a new list.
                    val wasReplaced = replaced
                    replaced = true
                    // listId rises by one on the first published page of each walk, which marks a
                    // new list rather than an update.
                    current.copy(
                        tags = page.items,
                        endReached = page.endReached,
                        loading = page.loading?.toTagStage(),
                        failure = page.failure?.let { TagFailure(it.stage.toTagStage(), it.failure) },
                        listId = if (wasReplaced) current.listId else current.listId + 1,
                        revision = base + page.revision,
                    )
                }
            }
        }
    }

    private fun PagedListStage.toTagStage(): TagLoadStage =
        when (this) {
            // Refresh has no public stage of its own, so it is reported as First.
            PagedListStage.First, PagedListStage.Refresh -> TagLoadStage.First
            PagedListStage.More -> TagLoadStage.More
        }

    companion object {
        /**
         * The maximum length passed to normalizedQuery for the filter text.
         */
        const val TAG_QUERY_MAX_LENGTH: Int = 100
        private val TAG_FILTER_DEBOUNCE: Duration = 300.toDuration(DurationUnit.MILLISECONDS)
    }
}

package media.respawn.shared.paging

import kotlin.collections.emptyList
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Instant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate

/**
 * A growing, commandable list of items loaded one cursor page at a time,
 * backed by a [ContinuedPages] walk.
 *
 * [start] grows the list page by page, and [refreshIfOlderThan] swaps it for
 * fresh data in place: old rows stay on screen until the first fresh page
 * lands.
 *
 * Retry is stage-true: a failed first page retries the first fetch, a failed
 * refresh retries the refresh, and a failed append keeps items and continues
 * the walk. Commands that have nothing to do publish nothing.
 */
public class PagedList<T> internal constructor(
    private val scope: CoroutineScope,
    private val gate: RateLimitGate,
    private val idOf: (T) -> String,
    private val clock: Clock = Clock.System,
    private val fetch: suspend (cursor: String?) -> ApiResult<CursorPage<T>>,
) {
    private val mutableState = MutableStateFlow(PagedListState<T>(emptyList(), false, null, null, 0L))

    /** Everything known so far, its load phase, and any current failure. */
    public val state: StateFlow<PagedListState<T>> = mutableState.asStateFlow()

    /** The in-flight page request, or null when idle. */
    private var job: Job? = null

    /** The cursor walk for the current generation. */
    private var pages: ContinuedPages<T>? = null

    /** When the current generation's first page landed. Null = never. */
    private var firstPageAt: Instant? = null

    /**
     * Load the first page and keep growing from there. Runs once — later
     * calls are no-ops while the first page is in flight, loaded, or failed
     * ([retry] re-attempts a failed first page).
     */
    public fun start(): Unit = command {
        if (pages == null) startOver()
    }

    /** Fetch the next page, unless one is in flight or the end is reached. */
    public fun loadMore(): Unit = command {
        val current = pages ?: return@command
        if (job != null || mutableState.value.endReached) return@command
        load(PagedListStage.More, current)
    }

    /** Swap in fresh data; starts over when no first page has landed yet. */
    public fun refresh(): Unit = command { refreshNow() }

    /**
     * Swap in fresh data unless the current generation's first page landed
     * within [maxAge]. Does nothing before [start]. Stale data on screen is
     * kept until fresh data arrives.
     */
    public fun refreshIfOlderThan(maxAge: Duration): Unit = command {
        val landed = firstPageAt
        // The check is strict: with maxAge of 5 minutes, data that landed 4 minutes ago is fresh,
        // and at exactly 5 minutes it is stale.
        val fresh = landed != null && clock.now() - landed < maxAge
        if (pages != null && !fresh) refreshNow()
    }

    /**
     * Cancel any in-flight load and refresh; the old rows stay on screen
     * until fresh data lands.
     */
    public fun reload(): Unit = command {
        if (pages == null) return@command
        dropLoad()
        refreshNow()
    }

    /** Drop the loaded list and the walk and start over from a loading state. */
    public fun restart(): Unit = command {
        if (pages == null) return@command
        dropLoad()
        startOver()
    }

    /** Retry the stage that failed — see [PagedListState.failure]. */
    public fun retry(): Unit = command {
        when (state.value.failure?.stage ?: return@command) {
            PagedListStage.First -> startOver()
            PagedListStage.Refresh -> refreshNow()
            // A failed append retries only when no load is running.
            PagedListStage.More -> pages?.let { if (job == null) load(PagedListStage.More, it) }
        }
    }

    /**
     * Runs [block] under the command lock. Launched undispatched, so the
     * command starts right away in the caller's frame.
     */
    private fun command(block: suspend () -> Unit) {
        // Every command runs under the same lock that load results take, so commands and landing
        // pages never interleave. Undispatched start means the command tries the lock before this
        // call returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { lock.withLock { block() } }
    }

    /**
     * Commands hold the lock here, so a cancelled job is either still fetching or waiting on the
     * lock. A stale first page or refresh never lands; a next page already fetched lands only
     * while its walk is still the current one.
     */
    private fun dropLoad() {
        job?.cancel()
        job = null
    }

    private fun startOver() {
        val fresh = freshPages()
        pages = fresh
        firstPageAt = null
        // Keeps revision, so observers still see a change count that only grows.
        mutableState.value = state.value.copy(items = emptyList(), endReached = false, failure = null)
        load(PagedListStage.First, fresh)
    }

    private fun refreshNow() {
        // A refresh asked for during any load is dropped, not queued; reload and restart cancel
        // the load first so theirs goes through.
        if (job != null) return // a load is in flight; let it resolve first
        // A refresh fetches on a new walk but keeps the old one and the old rows until it
        // succeeds, so a failed refresh leaves the append walk intact.
        if (firstPageAt == null) startOver() else load(PagedListStage.Refresh, freshPages())
    }

    private fun freshPages(): ContinuedPages<T> =
        ContinuedPages(emptyList(), null, idOf) { cursor: String? -> gate.call { fetch(cursor) } }

    private fun load(stage: PagedListStage, target: ContinuedPages<T>) {
        mutableState.value = state.value.copy(loading = stage, failure = null)
        job = scope.launch {
            val self = coroutineContext[Job]
            when (val outcome = target.loadNext()) {
                is ContinuedLoad.Appended -> withContext(NonCancellable) { lock.withLock {
                    if (job !== self) {
                        // Dropped after the walk already passed this page: keep the page on that
                        // walk's rows unless a restart or refresh replaced the walk.
                        val kept = mutableState.value
                        if (stage == PagedListStage.More && pages === target) mutableState.value = kept.copy(
                            items = kept.items + outcome.items,
                            endReached = outcome.endReached,
                            revision = kept.revision + 1,
                        )
                        return@withLock
                    }
                    job = null
                    val current = mutableState.value
                    // Appending the tail does not make the data fresh; only a
                    // first page or a refresh stamps the age.
                    if (stage != PagedListStage.More) firstPageAt = clock.now()
                    // A successful refresh adopts its new walk.
                    if (stage == PagedListStage.Refresh) pages = target
                    // Each landed page bumps revision once. A refresh replaces the rows; a first
                    // or later page appends.
                    mutableState.value = current.copy(
                        items = if (stage == PagedListStage.Refresh) outcome.items else current.items + outcome.items,
                        endReached = outcome.endReached,
                        loading = null,
                        revision = current.revision + 1,
                    )
                } }
                is ContinuedLoad.Failed -> lock.withLock {
                    // A failure keeps items and the walk, and clears job so retry can load again.
                    job = null
                    val current = mutableState.value
                    mutableState.value = current.copy(
                        loading = null,
                        failure = PagedListFailure(stage, outcome.failure),
                        revision = current.revision + 1,
                    )
                }
            }
        }
    }

    /**
     * Guards job, pages and firstPageAt.
     */
    private val lock = Mutex()
}

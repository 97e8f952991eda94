/*
 * Keeps a paged feed's screen state in a StateFlow and runs every action under one mutex, so
 * pages, job and state are always read and changed together. Public actions go through sendAction,
 * or take the lock directly in clear, and start or cancel page loads. Each load runs as its own
 * coroutine through the rate-limit gate, then takes the lock again to apply its result. A result
 * is applied only while its coroutine is still the current job. listId grows when the list is
 * replaced, and revision grows when its rows change.
 */
package media.respawn.shared.feed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.auth.PrivateAccountState
import media.respawn.shared.net.RateLimitGate

public class FeedRepository(
    source: FeedSource,
    private val scope: CoroutineScope,
) : PrivateAccountState {
    /**
     * Every FeedPages built here uses gatedSource, so all page fetches pass through this gate.
     */
    private val gate = RateLimitGate(scope)
    private val gatedSource = object : FeedSource {
        override suspend fun page(query: FeedQuery, cursor: String?) =
            gate.call { source.page(query, cursor) }
    }
    private val mutableState = MutableStateFlow(
        FeedState(
            FeedQuery.default,
            FeedQuery.DEFAULT_PERIOD,
            emptyList(),
            false,
            null,
            null,
            0L,
            0L,
        )
    )
    public val state: StateFlow<FeedState> = mutableState.asStateFlow()
    private val lock = Mutex()
    /**
     * The one load allowed to write its result through apply; null when idle. It is only read or
     * set while the lock is held.
     */
    private var job: Job? = null
    /**
     * The current page walk. It is null when no feed has been started or the feed was cleared.
     */
    private var pages: FeedPages? = null

    public fun start() {
        sendAction {
            if (pages == null) startOver(state.value.query)
        }
    }

    public fun show() {
        sendAction {
            if (pages == null) {
                startOver(state.value.query)
            } else if (state.value.query == FeedQuery.Following && job == null) {
                refreshNow()
            }
        }
    }

    public fun hold(query: FeedQuery) {
        sendAction {
            // Leaves pages null, so the next start, show or select begins a new walk.
            if (pages != null || query != state.value.query) clearEntries(query)
        }
    }

    public fun select(query: FeedQuery) {
        sendAction {
            if (pages == null || query != state.value.query) startOver(query)
        }
    }

    public fun loadMore() {
        sendAction {
            val current = pages ?: return@sendAction
            if (job == null && !state.value.endReached) load(FeedLoadStage.More, current)
        }
    }

    public fun refresh() {
        sendAction { refreshNow() }
    }

    public fun retry() {
        sendAction {
            // A Refresh retry starts a fresh walk but keeps the old pages and rows until apply
            // accepts it.
            val failure = state.value.failure ?: return@sendAction
            when (failure.stage) {
                FeedLoadStage.First -> startOver(state.value.query)
                FeedLoadStage.Refresh -> load(
                    stage = FeedLoadStage.Refresh,
                    target = FeedPages(gatedSource, state.value.query),
                )
                FeedLoadStage.More -> {
                    val current = pages ?: return@sendAction
                    if (job == null) load(FeedLoadStage.More, current)
                }
            }
        }
    }

    public fun onNetworkAvailable() {
        retry()
    }

    /**
     * Suspends on the lock itself rather than launching, so it returns only after the entries are
     * cleared.
     */
    override suspend fun clear() {
        lock.withLock {
            if (state.value.query == FeedQuery.Following) clearEntries(FeedQuery.Following)
        }
    }

    public fun reloadForReader(signedIn: Boolean) {
        sendAction {
            if (state.value.query == FeedQuery.Following && !signedIn) {
                clearEntries(FeedQuery.Following)
            } else if (pages != null) {
                startOver(state.value.query)
            }
        }
    }

    private fun refreshNow() {
        // A refresh with nothing on screen is just a first load; otherwise the old rows stay
        // visible while the new walk loads.
        if (pages == null || state.value.entries.isEmpty()) {
            startOver(state.value.query)
        } else {
            job?.cancel()
            load(FeedLoadStage.Refresh, FeedPages(gatedSource, state.value.query))
        }
    }

    private fun clearEntries(query: FeedQuery) {
        job?.cancel()
        job = null
        pages = null
        mutableState.value = state.value.copy(
            query = query,
            entries = emptyList(),
            endReached = false,
            loading = null,
            failure = null,
            listId = state.value.listId + 1,
        )
    }

    // Runs the action under the lock, starting it undispatched in the caller's frame.
    private fun sendAction(action: suspend () -> Unit) {
        // An action that finds the lock free runs before sendAction returns. Waiting actions get
        // the fair Mutex in the order they asked for it.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            lock.withLock { action() }
        }
    }

    private fun startOver(query: FeedQuery) {
        job?.cancel()
        val target = FeedPages(gatedSource, query)
        pages = target
        // Selecting Popular stores its period; any other query keeps the last Popular period.
        val period = (query as? FeedQuery.Popular)?.period ?: state.value.popularPeriod
        mutableState.value = state.value.copy(
            query = query,
            popularPeriod = period,
            entries = emptyList(),
            endReached = false,
            loading = FeedLoadStage.First,
            failure = null,
            listId = state.value.listId + 1,
        )
        // The load's result must wait for the lock this action holds, so it cannot be applied
        // before the state above is set.
        job = launchLoad(FeedLoadStage.First, target)
    }

    private fun load(stage: FeedLoadStage, target: FeedPages) {
        // Clearing failure stops a later retry from repeating this stage.
        mutableState.value = state.value.copy(loading = stage, failure = null)
        job = launchLoad(stage, target)
    }

    private fun launchLoad(stage: FeedLoadStage, target: FeedPages): Job =
        scope.launch {
            // The job check below uses this to tell whether a newer load or a cancel replaced this
            // one.
            val self = coroutineContext[Job]
            val loaded = target.loadNext()
            // NonCancellable lets a cancelled load still take the lock and reach the checks below.
            withContext(NonCancellable) { lock.withLock {
                if (job === self) {
                    apply(stage, target, loaded)
                    job = null
                } else if (stage == FeedLoadStage.More && pages === target && loaded is FeedPageLoad.Appended) {
                    // Dropped after the walk already passed this page: it stays on that walk's rows.
                    val kept = state.value
                    // Leaves loading and job alone, because they belong to the load that replaced
                    // this one.
                    mutableState.value = kept.copy(
                        entries = kept.entries + loaded.entries,
                        endReached = loaded.endReached,
                        revision = kept.revision + 1,
                    )
                }
            } }
        }

    internal fun apply(
        stage: FeedLoadStage,
        target: FeedPages,
        loaded: FeedPageLoad,
    ) {
        val current = state.value
        // A successful refresh swaps in the new walk and its rows as a new list. A failed refresh
        // falls through, keeping the old pages and rows and recording a Refresh failure.
        if (loaded is FeedPageLoad.Appended && stage == FeedLoadStage.Refresh) {
            pages = target
            mutableState.value = current.copy(
                entries = loaded.entries,
                endReached = loaded.endReached,
                loading = null,
                listId = current.listId + 1,
                revision = current.revision + 1,
            )
            return
        }
        // For example, a More load of 20 rows onto 40 gives 60, with revision plus one and listId
        // unchanged.
        mutableState.value = when (loaded) {
            is FeedPageLoad.Appended -> current.copy(
                entries = current.entries + loaded.entries,
                endReached = loaded.endReached,
                loading = null,
                revision = current.revision + 1,
            )
            is FeedPageLoad.Failed -> current.copy(
                loading = null,
                failure = FeedFailure(stage, loaded.failure),
                revision = current.revision + 1,
            )
        }
    }
}

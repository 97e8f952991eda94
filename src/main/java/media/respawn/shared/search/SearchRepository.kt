package media.respawn.shared.search

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.SearchAuthor
import media.respawn.shared.api.models.SearchAuthorPage
import media.respawn.shared.api.models.SearchGame
import media.respawn.shared.api.models.SearchGamePage
import media.respawn.shared.api.models.SearchPostPage
import media.respawn.shared.api.models.SearchResults
import media.respawn.shared.api.models.SearchTest
import media.respawn.shared.api.models.SearchTestPage
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.paging.ContinuedLoad
import media.respawn.shared.paging.ContinuedPages

/** This section's results marked as fetching a next page, with any earlier failure cleared. */
internal fun <T> SectionResults<T>.loading(): SectionResults<T> =
    copy(loading = true, failure = null)

/** Fold [load] into this section's results: append what came, keep what was there on failure. */
internal fun <T> SectionResults<T>.after(load: ContinuedLoad<T>): SectionResults<T> =
    when (load) {
        is ContinuedLoad.Appended -> copy(
            items = items + load.items,
            endReached = load.endReached,
            loading = false,
            revision = revision + 1,
        )
        // Items stay; only the failure is recorded.
        is ContinuedLoad.Failed -> copy(
            loading = false,
            failure = load.failure,
            revision = revision + 1,
        )
    }

/**
 * First page of a query: no next cursor means the section is complete, and revision starts at 0 so
 * each later fold counts up from here.
 */
private fun <T> CursorPage<T>.firstResults(): SectionResults<T> =
    SectionResults(items = items, endReached = nextCursor == null, loading = false, failure = null, revision = 0)

/**
 * Wraps each page type as a CursorPage so all four sections share firstResults.
 */
private fun SearchPostPage.page(): CursorPage<PostCard> = CursorPage(items, nextCursor)

private fun SearchGamePage.page(): CursorPage<SearchGame> = CursorPage(items, nextCursor)

private fun SearchTestPage.page(): CursorPage<SearchTest> = CursorPage(items, nextCursor)

private fun SearchAuthorPage.page(): CursorPage<SearchAuthor> = CursorPage(items, nextCursor)

/**
 * Read the `type=all` answer as an overview.
 *
 * Each section may be missing from the answer; a missing section is reported as a
 * contract violation rather than read as an empty result.
 */
internal fun ApiResult<SearchResults>.toOverview(
    query: String,
    violations: ContractViolations,
): ApiResult<SearchOverview> = when (this) {
    is ApiResult.Failure -> this
    is ApiResult.Success -> {
        // Copied into locals so the null check below smart-casts them to non-null.
        val answer = value
        val posts = answer.posts
        val games = answer.games
        val tests = answer.tests
        val authors = answer.authors
        // One missing section fails the whole overview; no partial overview with three sections is
        // built.
        if (posts == null || games == null || tests == null || authors == null) {
            // Its return value becomes this branch's result. The status passed is 200 because this
            // branch only runs on a successful answer.
            violations.violation(
                ContractOperation.SEARCH,
                200,
                "type=all answer without one of its sections",
            )
        } else {
            // postsTotal comes only from the posts section; the other sections carry no total
            // here.
            ApiResult.Success(
                SearchOverview(
                    query = query,
                    postsTotal = posts.total,
                    posts = posts.page().firstResults(),
                    games = games.page().firstResults(),
                    tests = tests.page().firstResults(),
                    authors = authors.page().firstResults(),
                ),
            )
        }
    }
}

/**
 * The search screen's machine. It turns raw keystrokes into: an unusable state while the query
 * is short, a debounced everything-search, a failure callers can only retry, and otherwise the
 * overview plus an independent cursor walk for each section.
 *
 * The walks are created once the query is found, reused for every page of their section, and
 * die with their query.
 */
internal class SearchRepository(
    private val source: SearchSource,
    private val violations: ContractViolations,
    private val scope: CoroutineScope,
    private val debounce: Duration = SEARCH_DEBOUNCE,
) {
    private val mutableState = MutableStateFlow(SearchState("", SearchPhase.Idle))
    val state: StateFlow<SearchState> = mutableState.asStateFlow()

    private val gate = RateLimitGate(scope)

    /** Every command body runs under it, so none can ever overtake another. */
    private val lock = Mutex()

    /** Every mutation checks the generation it captured: a superseded operation lands nowhere. */
    private var generation = 0L

    /** The running overview request, and whether it still waits out the debounce. */
    private var overviewJob: Job? = null
    private var pausing = false

    /** The walks of the live query's sections; null until the query is found. */
    private var sections: SectionWalks? = null

    /** The section loads currently waiting on the server. */
    private val sectionJobs = mutableMapOf<SearchSection, Job>()

    /** Every change of the text field; the search re-runs only when the query *value* changes. */
    fun input(text: String) = command {
        val query = searchQueryOf(text)
        mutableState.value = state.value.copy(input = text)
        when {
            query.isEmpty() -> {
                forgetQuery()
                setPhase(SearchPhase.Idle)
            }
            // A one-character query is shown as too short and ends any live search.
            query.length < 2 -> {
                forgetQuery()
                setPhase(SearchPhase.TooShort)
            }
            // An edit that leaves the query value unchanged keeps the running search and its
            // debounce untouched.
            query != state.value.query -> searchFor(query, pause = true)
        }
    }

    /** The keyboard action: search right away whatever the timer is doing. */
    fun submit() = command {
        val query = searchQueryOf(state.value.input)
        // A search still in its debounce doesn't count as searching, so submitting starts it again
        // without the pause.
        val searching = (state.value.phase as? SearchPhase.Searching)?.query == query && !pausing
        val current = (state.value.phase as? SearchPhase.Found)?.overview?.query == query
        if (query.length >= 2 && !searching && !current) searchFor(query, pause = false)
    }

    /** A section's load-more: a no-op without found results, or while it loads or has ended. */
    fun loadMore(section: SearchSection) = command {
        val found = state.value.phase as? SearchPhase.Found ?: return@command
        val results = found.overview.section(section)
        if (!results.loading && !results.endReached) loadSection(section)
    }

    /** Whatever failed gets asked again: the overview, or every section that gave up meanwhile. */
    fun retry() = command {
        when (val phase = state.value.phase) {
            is SearchPhase.Failed -> searchFor(phase.query, pause = false)
            is SearchPhase.Found ->
                SearchSection.entries
                    .filter { phase.overview.section(it).failure != null }
                    .forEach(::loadSection)
            // A search still running has nothing to retry. Idle and TooShort have no query.
            SearchPhase.Idle, SearchPhase.TooShort, is SearchPhase.Searching -> Unit
        }
    }

    /** Ran when the network comes back. */
    fun onNetworkAvailable() = retry()

    /** Asks the query's current phase again from the start. */
    fun reload() = command {
        val query = when (val phase = state.value.phase) {
            is SearchPhase.Found -> phase.overview.query
            is SearchPhase.Failed -> phase.query
            is SearchPhase.Searching -> phase.query.takeIf { !pausing }
            SearchPhase.Idle, SearchPhase.TooShort -> null
        }
        query?.let { searchFor(it, pause = false) }
    }

    /**
     * Runs [block] only once every earlier command has finished — yet still starts *right now*,
     * from whatever thread asked.
     */
    private fun command(block: suspend () -> Unit) {
        // UNDISPATCHED makes each command queue on the fair Mutex in the order its callers asked.
        // A dispatched launch could reach the lock out of call order.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { lock.withLock { block() } }
    }

    /**
     * The live query is over: its overview requests, its section walks and its section loads
     * die together, and [generation] decides that none of them will ever change the state.
     */
    private fun forgetQuery() {
        // The generation moves first. Cancellation is cooperative, so any job that still runs is
        // stopped by its generation check instead.
        generation++
        overviewJob?.cancel()
        overviewJob = null
        pausing = false
        sectionJobs.values.forEach(Job::cancel)
        sectionJobs.clear()
        sections = null
    }

    private fun setPhase(phase: SearchPhase) {
        mutableState.value = state.value.copy(phase = phase)
    }

    /**
     * Everything search for [query] — held briefly when [pause] is set, because this is driven
     * by keystrokes. A query arriving meanwhile supersedes it, and so does forgetting the query.
     */
    private fun searchFor(query: String, pause: Boolean) {
        // The shown overview is read before the phase is replaced, so the old results stay on
        // screen while the new query loads.
        val kept = when (val phase = state.value.phase) {
            is SearchPhase.Found -> phase.overview
            is SearchPhase.Searching -> phase.shown
            SearchPhase.Idle, SearchPhase.TooShort, is SearchPhase.Failed -> null
        }
        forgetQuery()
        // This is captured after forgetQuery has bumped the generation, so it names this search
        // alone.
        val current = generation
        setPhase(SearchPhase.Searching(query = query, shown = kept, rateLimited = false))
        pausing = pause
        overviewJob = scope.launch {
            if (pause) {
                delay(debounce)
                // The lock is taken again only to clear pausing. A newer query that arrived during
                // the delay keeps its own flag.
                lock.withLock {
                    if (current == generation) pausing = false
                }
            }
            // The gate is shared with every section walk, so a rate limit hit by one holds the
            // others too.
            val answer = gate.call({ markRateLimited(current) }) {
                source.search(query, SearchScope.All)
            }
            // The answer is converted outside the lock, so other commands aren't kept waiting on
            // it.
            val result = answer.toOverview(query, violations)
            lock.withLock {
                if (current != generation) return@withLock
                overviewJob = null
                setPhase(
                    when (result) {
                        is ApiResult.Success -> {
                            sections = SectionWalks(query, (answer as ApiResult.Success).value)
                            SearchPhase.Found(result.value)
                        }
                        is ApiResult.Failure -> SearchPhase.Failed(query, result)
                    },
                )
            }
        }
    }

    /** Flags the live search as held by the rate limit, changing nothing but the phase. */
    private suspend fun markRateLimited(current: Long) {
        lock.withLock {
            val phase = state.value.phase
            if (current == generation && phase is SearchPhase.Searching) {
                setPhase(phase.copy(rateLimited = true))
            }
        }
    }

    /** Loads the section's next page from the live query's walk. */
    private fun loadSection(section: SearchSection) {
        // A Found phase is only ever set together with its walks, and forgetting the query clears
        // both.
        val sections = checkNotNull(sections) { "Sections of a found query are walked" }
        when (section) {
            SearchSection.Posts -> loadSection(section, sections.posts, { it.posts }) { o, s -> o.copy(posts = s) }
            SearchSection.Games -> loadSection(section, sections.games, { it.games }) { o, s -> o.copy(games = s) }
            SearchSection.Tests -> loadSection(section, sections.tests, { it.tests }) { o, s -> o.copy(tests = s) }
            SearchSection.Authors ->
                loadSection(section, sections.authors, { it.authors }) { o, s -> o.copy(authors = s) }
        }
    }

    private fun <T> loadSection(
        section: SearchSection,
        pages: ContinuedPages<T>,
        of: (SearchOverview) -> SectionResults<T>,
        replace: (SearchOverview, SectionResults<T>) -> SearchOverview,
    ) {
        val current = generation
        // Callers reach here only from a Found phase (loadMore and retry both check it).
        val overview = (state.value.phase as SearchPhase.Found).overview
        setPhase(SearchPhase.Found(replace(overview, of(overview).loading())))
        // loadMore skips a section that is already loading, so this never replaces a running job
        // of the same section.
        sectionJobs[section] = scope.launch {
            val load = pages.loadNext()
            lock.withLock {
                if (current != generation) return@withLock
                sectionJobs.remove(section)
                // Within one generation the phase stays Found, because every move away from it
                // goes through forgetQuery.
                val now = (state.value.phase as SearchPhase.Found).overview
                setPhase(SearchPhase.Found(replace(now, of(now).after(load))))
            }
        }
    }

    /** One query's walks: the overview's own page seeds each of the kinds it answered. */
    private inner class SectionWalks(query: String, private val first: SearchResults) {
        val posts = walk(query, SearchSection.Posts, PostCard::id) { it.posts?.page() }
        val games = walk(query, SearchSection.Games, SearchGame::id) { it.games?.page() }
        val tests = walk(query, SearchSection.Tests, SearchTest::id) { it.tests?.page() }
        val authors = walk(query, SearchSection.Authors, SearchAuthor::id) { it.authors?.page() }

        private fun <T> walk(
            query: String,
            section: SearchSection,
            idOf: (T) -> String,
            pageOf: (SearchResults) -> CursorPage<T>?,
        ): ContinuedPages<T> {
            // Each walk needs its first page from the overview answer, and a missing kind fails
            // right away.
            val page = checkNotNull(pageOf(first)) { "A found query has all its sections" }
            // Later pages ask only for this section from its cursor. A successful answer without
            // it is reported as a contract violation on SEARCH with status 200.
            return ContinuedPages(page.items, page.nextCursor, idOf) { cursor ->
                when (val result = gate.call { source.search(query, SearchScope.Section(section, cursor)) }) {
                    is ApiResult.Success ->
                        pageOf(result.value)?.let { ApiResult.Success(it) }
                            ?: violations.violation(
                                ContractOperation.SEARCH,
                                200,
                                "Search answer without the requested section $section",
                            )
                    is ApiResult.Failure -> result
                }
            }
        }
    }

    private companion object {
        /** How long the keyboard must rest before a query turns into a request. */
        val SEARCH_DEBOUNCE = 300.milliseconds
    }
}

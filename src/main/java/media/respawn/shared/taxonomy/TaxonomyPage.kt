package media.respawn.shared.taxonomy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import media.respawn.shared.feed.FeedRepository
import media.respawn.shared.feed.FeedSource
import media.respawn.shared.net.ApiResult

/**
 * One open taxonomy page: its header and the feed it filters.
 *
 * Fixed to one [filter] for its whole lifetime; switch taxonomies by constructing another
 * instance. The header and the feed load and retry independently of each other.
 */
public class TaxonomyPage(
    public val filter: FeedFilter,
    private val source: TaxonomySource,
    feedSource: FeedSource,
    private val scope: CoroutineScope,
) {
    /**
     * The header reads Loading from construction, even before start() launches any fetch.
     */
    private val _header = MutableStateFlow<HeaderLoad>(HeaderLoad.Loading)
    public val header: StateFlow<HeaderLoad> = _header.asStateFlow()
    public val feed: FeedRepository = FeedRepository(feedSource, scope)

    private var headerJob: Job? = null
    private var started = false

    /**
     * Loads the header and selects the filtered feed. Only the first call does anything; later
     * calls are a no-op.
     */
    public fun start() {
        if (started) {
            return
        }
        started = true
        loadHeader()
        feed.select(filter.query)
    }

    /**
     * Retries the header if it failed and no header load is in flight, then retries the feed.
     */
    public fun retry() {
        // Both checks must hold: Loading and Loaded are left alone, and the job check keeps a
        // second load from starting beside one still active.
        if (header.value is HeaderLoad.Failed && headerJob?.isActive != true) {
            loadHeader()
        }
        // The feed is retried whether or not the header failed, because the two recover
        // independently.
        feed.retry()
    }

    /** Reconnect hook: same as [retry]. */
    public fun onNetworkAvailable() {
        retry()
    }

    private fun loadHeader() {
        // Resetting to Loading before the launch means observers stop seeing the old Failed as
        // soon as a retry begins.
        _header.value = HeaderLoad.Loading
        // The job is kept so retry can tell whether a header load is still running.
        headerJob = scope.launch {
            _header.value = when (val result = fetchHeader()) {
                is ApiResult.Success -> HeaderLoad.Loaded(result.value)
                is ApiResult.Failure -> HeaderLoad.Failed(result)
            }
        }
    }

    // Fetches the category or tag detail for the filter and maps it to a header.
    private suspend fun fetchHeader(): ApiResult<TaxonomyHeader> = when (filter) {
        is FeedFilter.Category -> when (val result = source.category(filter.slug)) {
            is ApiResult.Success -> result.value.let {
                // The header records the filter it was fetched for, not just the fetched fields.
                ApiResult.Success(TaxonomyHeader(filter, it.id, it.name, it.description, it.postsCount, it.url))
            }
            is ApiResult.Failure -> result
        }
        is FeedFilter.Tag -> when (val result = source.tag(filter.slug)) {
            is ApiResult.Success -> result.value.let {
                ApiResult.Success(TaxonomyHeader(filter, it.id, it.name, it.description, it.postsCount, it.url))
            }
            is ApiResult.Failure -> result
        }
    }
}

package media.respawn.shared.taxonomy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import media.respawn.shared.api.models.Category
import media.respawn.shared.api.models.Tag
import media.respawn.shared.net.ApiResult

/**
 * Loader for the categories list and popular tags. A list that has already loaded is not
 * fetched again.
 */
public class TaxonomyCatalog(
    private val source: TaxonomySource,
    private val scope: CoroutineScope,
) {
    private val _categories = MutableStateFlow<CatalogLoad<List<Category>>>(CatalogLoad.NotLoaded)
    public val categories: StateFlow<CatalogLoad<List<Category>>> = _categories.asStateFlow()

    private val _popularTags = MutableStateFlow<CatalogLoad<List<Tag>>>(CatalogLoad.NotLoaded)
    public val popularTags: StateFlow<CatalogLoad<List<Tag>>> = _popularTags.asStateFlow()

    /** Fetches the full canonical category list. No-op once loaded or while a fetch is in flight. */
    public fun loadCategories() {
        load(_categories) { source.categories().map { it.items } }
    }

    /**
     * Fetches the tags the popular-tags section shows. No-op once loaded or while a fetch is in
     * flight.
     */
    public fun loadPopularTags() {
        // Popular tags are the first page of the unfiltered tag list, capped at POPULAR_TAGS (9).
        load(_popularTags) { source.tags(query = null, cursor = null, limit = POPULAR_TAGS).map { it.items } }
    }

    /**
     * Reconnect hook: retries both lists that are currently failed, and leaves in-flight and
     * already-loaded ones as they are.
     */
    public fun onNetworkAvailable() {
        // Only Failed lists are retried. A list still NotLoaded stays unrequested until its own
        // load call.
        if (categories.value is CatalogLoad.Failed) {
            loadCategories()
        }
        if (popularTags.value is CatalogLoad.Failed) {
            loadPopularTags()
        }
    }

    private fun <T> load(target: MutableStateFlow<CatalogLoad<T>>, fetch: suspend () -> ApiResult<T>) {
        // This snapshot is the expected value for the compareAndSet below, so a change made after
        // it makes that swap fail.
        val current = target.value
        if (current is CatalogLoad.Loaded || current is CatalogLoad.Loading) {
            return
        }
        // NotLoaded and Failed can both fetch — a failed list must be retryable. `compareAndSet`
        // means a second caller that raced past the check above still cannot start a second fetch;
        // only one of them wins the transition, and the loser's caller returns having done nothing.
        if (!target.compareAndSet(current, CatalogLoad.Loading)) {
            return
        }
        scope.launch {
            // Whatever the fetch returns replaces Loading: Success becomes Loaded, which blocks
            // any further fetch, and Failure becomes Failed, which lets the next load call fetch
            // again.
            target.value = when (val result = fetch()) {
                is ApiResult.Success -> CatalogLoad.Loaded(result.value)
                is ApiResult.Failure -> CatalogLoad.Failed(result)
            }
        }
    }

    /**
     * Only Success is transformed; a Failure passes through unchanged, so the caller sees the
     * original error.
     */
    private inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
        is ApiResult.Success -> ApiResult.Success(transform(value))
        is ApiResult.Failure -> this
    }

    public companion object {
        /** Number of tags requested for the popular-tags section. */
        public const val POPULAR_TAGS: Int = 9
    }
}

package media.respawn.shared.search

import media.respawn.shared.net.ApiResult

/** Everything one section accumulated for the current query. */
data class SectionResults<out T>(
    val items: List<T>,
    val endReached: Boolean,
    /** A next page is being fetched. */
    val loading: Boolean,
    /**
     * The next page could not be loaded. The items already loaded stay.
     */
    val failure: ApiResult.Failure?,
    /**
     * Advances on every completed fold, so two states whose other fields are
     * equal still compare unequal.
     */
    val revision: Long,
) {
    /**
     * False while fetching or after a failure; loading() clears the failure, so a retry goes
     * through it.
     */
    val canLoadMore: Boolean get() = !endReached && !loading && failure == null
}

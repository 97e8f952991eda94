package media.respawn.shared.feed

import media.respawn.shared.api.models.FeedPeriod

/**
 * Snapshot of the feed for the UI to render. [canLoadMore] tells the screen whether to
 * fire another load-more: false at end-of-list, or while a load is in flight or has failed.
 */
public data class FeedState(
    val query: FeedQuery,
    val popularPeriod: FeedPeriod,
    val entries: List<FeedEntry>,
    val endReached: Boolean,
    /** A load in flight, or null. */
    val loading: FeedLoadStage?,
    /** The load failure, or null. */
    val failure: FeedFailure?,
    val listId: Long,
    val revision: Long,
) {
    /** Whether the screen should fire a load-more: data exists, more is unseen, and no fetch is pending. */
    val canLoadMore: Boolean
        get() = entries.isNotEmpty() && !endReached && loading == null && failure == null
}

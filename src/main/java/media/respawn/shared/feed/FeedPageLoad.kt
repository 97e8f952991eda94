package media.respawn.shared.feed

import media.respawn.shared.net.ApiResult

/**
 * Result of advancing a feed by one page.
 */
sealed interface FeedPageLoad {
    /** The appended slice and whether no further pages should be probed. */
    data class Appended(val entries: List<FeedEntry>, val endReached: Boolean): FeedPageLoad

    /** The request failed. */
    data class Failed(val failure: ApiResult.Failure): FeedPageLoad
}

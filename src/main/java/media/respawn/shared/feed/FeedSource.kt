package media.respawn.shared.feed

import media.respawn.shared.api.models.Feed
import media.respawn.shared.net.ApiResult

/**
 * One page of a given feed ([query]), fetched at [cursor].
 */
fun interface FeedSource {
    /**
     * FeedPages passes any failure through unchanged.
     */
    suspend fun page(query: FeedQuery, cursor: String?): ApiResult<Feed>
}

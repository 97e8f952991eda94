package media.respawn.shared.participation

import media.respawn.shared.api.models.Feed
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.feed.FeedSource
import media.respawn.shared.net.ApiResult

/**
 * Feed test slots are loaded through [Participation.loadingTests], which is handed the parts of
 * every test slot on the page.
 */
internal class TestPartsFeedSource(
    private val source: FeedSource,
    private val participation: Participation,
) : FeedSource by source {

    /**
     * Only page is intercepted; the call stays in a lambda so participation controls when it runs.
     * Other members go to source.
     */
    override suspend fun page(query: FeedQuery, cursor: String?): ApiResult<Feed> =
        participation.loadingTests(
            load = { source.page(query, cursor) },
            parts = { feed -> feed.testSlots.map { it.test.part } },
        )
}

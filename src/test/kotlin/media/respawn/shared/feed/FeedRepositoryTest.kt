/*
 * Checks FeedRepository's paging over a fake FeedSource that serves feeds by cursor and records
 * every query and cursor asked for. Entries are compared by key, such as "post:a" or "test:t1".
 * Work runs on backgroundScope and is stepped with runCurrent. The last test uses FeedPages
 * directly to check where the hero post and test slots land.
 */
package media.respawn.shared.feed

import java.io.IOException
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.Feed
import media.respawn.shared.api.models.FeedPeriod
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.apiJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FeedRepositoryTest {
    /** Pages by cursor; a query not listed answers with a network failure. */
    private class Pages(val pages: Map<String?, Feed>) : FeedSource {
        /**
         * Holds each query together with the cursor it was asked with, in call order, failed calls
         * included.
         */
        val asked = mutableListOf<Pair<FeedQuery, String?>>()
        /**
         * While this is true, every call fails with a network failure before any page lookup.
         */
        var failing = false

        override suspend fun page(query: FeedQuery, cursor: String?): ApiResult<Feed> {
            asked += query to cursor
            if (failing) return ApiResult.NetworkFailure(IOException("offline"))
            // A cursor not in the map makes getValue throw.
            return ApiResult.Success(pages.getValue(cursor))
        }
    }

    private fun TestScope.repository(source: FeedSource) = FeedRepository(source, backgroundScope)

    private fun ids(state: FeedState) = state.entries.map { it.key }

    @Test
    fun loadMoreContinuesFromTheCursorAndSkipsPostsAlreadyShown() = runTest {
        // The first page ends with cursor c2, and the c2 page repeats b before c.
        val source = Pages(
            mapOf(
                null to Feed(listOf(post("a"), post("b")), "c2", null, emptyList()),
                "c2" to Feed(listOf(post("b"), post("c")), null, null, emptyList()),
            ),
        )
        val feed = repository(source)
        feed.select(FeedQuery.Category("pc"))
        runCurrent()
        assertEquals(listOf("post:a", "post:b"), ids(feed.state.value))
        // The first page has a cursor, so more can be loaded.
        assertTrue(feed.state.value.canLoadMore)

        feed.loadMore()
        runCurrent()
        // b is already shown, so only c is added.
        assertEquals(listOf("post:a", "post:b", "post:c"), ids(feed.state.value))
        // The c2 page's cursor is null, so the end is reached.
        assertTrue(feed.state.value.endReached)
        assertEquals(listOf(FeedQuery.Category("pc") to null, FeedQuery.Category("pc") to "c2"), source.asked)
    }

    @Test
    fun aFailedLoadMoreKeepsTheListAndRetryAsksForTheSamePage() = runTest {
        val source = Pages(
            mapOf(
                null to Feed(listOf(post("a")), "c2", null, emptyList()),
                "c2" to Feed(listOf(post("b")), null, null, emptyList()),
            ),
        )
        val feed = repository(source)
        // start loads the first page, asking with a null cursor.
        feed.start()
        runCurrent()
        source.failing = true
        feed.loadMore()
        runCurrent()
        // The failure is tagged with stage More, and the entries already shown are kept.
        assertEquals(FeedLoadStage.More, feed.state.value.failure?.stage)
        assertEquals(listOf("post:a"), ids(feed.state.value))

        source.failing = false
        feed.retry()
        runCurrent()
        assertNull(feed.state.value.failure)
        assertEquals(listOf("post:a", "post:b"), ids(feed.state.value))
        // The retry asks again with c2, the same cursor that failed.
        assertEquals(listOf<String?>(null, "c2", "c2"), source.asked.map { it.second })
    }

    @Test
    fun anotherFilterStartsOverAndKeepsThePopularPeriod() = runTest {
        // One page with no cursor serves every query, because pages are keyed only by cursor.
        val source = Pages(mapOf(null to Feed(listOf(post("a")), null, null, emptyList())))
        val feed = repository(source)
        feed.select(FeedQuery.Popular(FeedPeriod.MONTH))
        runCurrent()
        val firstList = feed.state.value.listId
        feed.select(FeedQuery.New)
        runCurrent()
        assertEquals(FeedQuery.New, feed.state.value.query)
        assertEquals(FeedPeriod.MONTH, feed.state.value.popularPeriod)
        // Changing the filter starts a new list, and listId grows.
        assertTrue(feed.state.value.listId > firstList)
        // The new filter is asked for from scratch, after the Popular query.
        assertEquals(listOf(FeedQuery.Popular(FeedPeriod.MONTH), FeedQuery.New), source.asked.map { it.first })
    }

    @Test
    fun heroComesFirstOnceAndTestSlotsFollowTheirPost() = runTest {
        val source = Pages(
            mapOf(
                null to Feed(listOf(post("a"), post("b")), "c2", post("h"), listOf(slot("t1", 0), slot("t2", 9))),
                "c2" to Feed(listOf(post("c")), null, post("h"), listOf(slot("t1", 0))),
            ),
        )
        val pages = FeedPages(source, FeedQuery.default)
        // Hero h leads the first page. t1, with afterIndex 0, follows a, so the hero is not
        // counted in that index.
        val first = pages.loadNext() as FeedPageLoad.Appended
        val second = pages.loadNext() as FeedPageLoad.Appended
        // t2's afterIndex is past the page, so it lands after the last post; t1 is shown once.
        assertEquals(listOf("post:h", "post:a", "test:t1", "post:b", "test:t2"), first.entries.map { it.key })
        // The second page repeats hero h and slot t1, and neither is shown again.
        assertEquals(listOf("post:c"), second.entries.map { it.key })
    }

    /**
     * Decoding through apiJson gives a PostCard built exactly as an API response would be.
     */
    private fun post(id: String): PostCard = apiJson.decodeFromString(
        PostCard.serializer(),
        """{"id":"$id","slug":"s-$id","path":"/p/$id","url":"https://app.example/p/$id","title":"Post $id",
           "kicker":null,"excerpt":null,"cover":null,
           "author":{"id":"u1","name":null,"username":"writer","avatar":null},
           "category":{"id":"c1","slug":"pc","name":"PC"},"tags":[],
           "publishedAt":"2026-01-01T10:00:00Z","contentUpdatedAt":null,"readingTimeMinutes":3,
           "stats":{"views":null,"score":0,"comments":0,"reactions":[]},"communityAuthored":false,"viewer":null}""",
    )

    /**
     * afterIndex sets which post the test slot follows.
     */
    private fun slot(testId: String, afterIndex: Int): FeedTestSlot = apiJson.decodeFromString(
        FeedTestSlot.serializer(),
        """{"test":{"id":"$testId","slug":"t","path":"/t/$testId","url":"https://app.example/t/$testId",
           "title":"Test","description":null,"cover":null,"questionCount":5,
           "stats":{"score":0,"comments":0,"reactions":[]},"viewer":null},
           "surface":"home_feed","position":0,"afterIndex":$afterIndex}""",
    )
}

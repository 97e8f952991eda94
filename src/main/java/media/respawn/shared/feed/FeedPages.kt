package media.respawn.shared.feed

import media.respawn.shared.api.models.Feed
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.CursorPager
import media.respawn.shared.net.PageLoad

/**
 * Walks one feed query a page at a time, turning each [Feed] page into the [FeedEntry]s a sheet
 * renders: the first page's hero, posts, and tests placed after the post at each test slot's
 * [FeedTestSlot.afterIndex], clamped to the page's items. Posts and tests are deduplicated across
 * pages.
 *
 * When the pager requires a restart, the query is loaded again from its first page; an empty
 * restart page ends the feed.
 *
 * Not safe for concurrent use.
 */
class FeedPages(private val source: FeedSource, val query: FeedQuery) {
    private var anyPageLoaded = false

    /** Test ids already surfaced, for dedupe across pages. */
    private val shownTests = mutableSetOf<String>()

    /** Post ids already yielded, for dedupe across pages. */
    private val shownPosts = mutableSetOf<String>()

    /**
     * Pages are converted as they arrive, so the pager only ever sees deduplicated entries.
     */
    private val pager = CursorPager { cursor -> source.page(query, cursor).toEntries() }
    private var restarting = false
    private var ended = false

    /** Appends the next page's entries, restarting the query when the pager requires it. */
    suspend fun loadNext(): FeedPageLoad {
        // Once an empty restart page has ended the feed, the pager is not asked again.
        if (ended) return FeedPageLoad.Appended(emptyList(), endReached = true)
        return when (val load = pager.loadNext()) {
            is PageLoad.Loaded -> appended(load)
            PageLoad.AlreadyComplete -> FeedPageLoad.Appended(emptyList(), endReached = true)
            PageLoad.RestartRequired -> loadAfterRestart()
            is PageLoad.Failed -> FeedPageLoad.Failed(load.failure)
        }
    }

    /** Loads the first page again after a restart. */
    private suspend fun loadAfterRestart(): FeedPageLoad {
        restarting = true
        return when (val load = pager.loadNext()) {
            is PageLoad.Loaded -> appended(load)
            is PageLoad.Failed -> FeedPageLoad.Failed(load.failure)
            // The pager has just restarted, so this load is a first page and neither outcome can
            // occur.
            PageLoad.AlreadyComplete, PageLoad.RestartRequired -> error(
                "A first page cannot be complete or expired: $load",
            )
        }
    }

    private fun appended(load: PageLoad.Loaded<FeedEntry>): FeedPageLoad.Appended {
        // Read and cleared together, so only the load right after a restart can end the feed.
        // Dedupe sets survive restarts, so a restart page of already-shown posts yields no entries
        // and ends it.
        val restarting = restarting
        this.restarting = false
        if (restarting && load.items.isEmpty()) ended = true
        return FeedPageLoad.Appended(load.items, load.endReached || ended)
    }

    private fun ApiResult<Feed>.toEntries(): ApiResult<CursorPage<FeedEntry>> = when (this) {
        is ApiResult.Success -> ApiResult.Success(
            CursorPage(entriesOf(value), value.nextCursor),
        )
        is ApiResult.Failure -> this
    }

    /** Turns one feed page into entries, advancing dedupe state. */
    private fun entriesOf(feed: Feed): List<FeedEntry> {
        // Never reset, so the hero appears at most once per instance, even after a restart.
        val first = !anyPageLoaded
        anyPageLoaded = true

        val byIndex = feed.testSlots
            .groupBy { it.afterIndex.coerceIn(-1, feed.items.lastIndex) }
        return buildList {
            val hero: PostCard? = feed.hero
            // Recording the hero id keeps the same post from reappearing as a regular entry.
            if (first && hero != null && shownPosts.add(hero.id)) add(FeedEntry.Hero(hero))

            byIndex[-1]?.forEach { addTest(it) }
            feed.items.forEachIndexed { i, post ->
                if (shownPosts.add(post.id)) add(FeedEntry.Post(post))
                byIndex[i]?.forEach { addTest(it) }
            }
        }
    }

    private fun MutableList<FeedEntry>.addTest(slot: FeedTestSlot) {
        if (shownTests.add(slot.test.id)) add(FeedEntry.Test(slot))
    }
}

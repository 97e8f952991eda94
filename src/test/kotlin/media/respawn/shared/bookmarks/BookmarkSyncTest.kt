/*
 * Runs Bookmarks against a Robolectric offline database and a fake BookmarkSource that answers
 * pages by the since point asked for and records each one. Tests seed the bookmark and sync tables
 * directly, build and start Bookmarks through `bookmarks`, then poll the database with `until`,
 * since the work runs on a real Dispatchers.Default scope and not on a test scheduler. The After
 * hook cancels that scope first and only then closes the database.
 */
package media.respawn.shared.bookmarks

import androidx.test.core.app.ApplicationProvider
import java.io.IOException
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.shared.api.models.BookmarkItem
import media.respawn.shared.api.models.BookmarkPage
import media.respawn.shared.api.models.BookmarkState
import media.respawn.shared.auth.AuthState
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.offline.CopyPreserver
import media.respawn.shared.offline.ExplicitCopies
import media.respawn.shared.offline.NetworkConnection
import media.respawn.shared.offline.ReadableArticle
import media.respawn.shared.offline.offlineStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The bookmark sync: delta walks from the stored since/epoch point, a new epoch restarts in full, wishes retried. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BookmarkSyncTest {
    /**
     * The tests seed this database directly, and Bookmarks reads and writes the same one through
     * its DAO and transactions.
     */
    private val storage = offlineStorage(ApplicationProvider.getApplicationContext())
    /**
     * SupervisorJob keeps one failing child from cancelling the others. The real dispatcher is why
     * the tests poll instead of advancing time.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Answers pages by the `since` asked with; adds fail [failAdds] times first. */
    private class Server(val pages: Map<BookmarkSyncPoint?, BookmarkPage>, var failAdds: Int = 0) : BookmarkSource {
        // Holds every since point the walk asked with, in order, including null for a full
        // listing.
        val asked = mutableListOf<BookmarkSyncPoint?>()
        var adds = 0

        override suspend fun page(since: BookmarkSyncPoint?, cursor: String?): ApiResult<BookmarkPage> {
            asked += since
            // getValue throws for a since point not in the map, so a request the test did not plan
            // fails instead of getting an empty page.
            return ApiResult.Success(pages.getValue(since))
        }

        override suspend fun add(postId: String): ApiResult<BookmarkState> {
            // Counts every attempt, failed ones included.
            adds++
            if (failAdds-- > 0) return ApiResult.NetworkFailure(IOException("offline"))
            return ApiResult.Success(BookmarkState(postId, true))
        }

        override suspend fun remove(postId: String): ApiResult<BookmarkState> = ApiResult.Success(BookmarkState(postId, false))
    }

    /**
     * Every member does nothing or returns empty, so a test can override only the calls it
     * watches.
     */
    private object NoCopies : ExplicitCopies {
        override suspend fun explicitIds() = emptySet<String>()
        override val gone = kotlinx.coroutines.flow.emptyFlow<String>()
        override suspend fun keep(id: String, title: String, category: String) = Unit
        override suspend fun keep(article: ReadableArticle) = Unit
        override suspend fun drop(id: String) = Unit
        override suspend fun release(id: String) = Unit
        override fun preserverFor(onGone: suspend (String) -> Unit) = CopyPreserver { }
    }

    private fun bookmarks(server: Server, copies: ExplicitCopies = NoCopies): Bookmarks {
        // Each Bookmarks gets its own counter, so the ticket lambda returns 1, 2, 3 in turn.
        var ticket = 0L
        // Auth is signed in and the network unmetered. retryDelay is 10 ms, so the retry test
        // finishes quickly. start() runs before the instance is returned.
        return Bookmarks(
            server, ContractViolations { _, _, _, _ -> }, storage.bookmarkDao, storage.transactions, copies,
            MutableStateFlow<AuthState>(AuthState.SignedIn(null)), MutableStateFlow(1L),
            MutableStateFlow(NetworkConnection.Unmetered), { ++ticket }, scope, { _, _ -> },
            retryDelay = { 10.milliseconds },
        ).also { it.start() }
    }

    @After
    fun close() {
        scope.cancel()
        storage.database.close()
    }

    @Test
    fun aDeltaWalkAsksFromTheStoredPointAndStoresTheNewOne() = runBlocking {
        // The stored point is revision 5 in epoch e1, and the walk must start from it.
        storage.bookmarkDao.upsertSync(BookmarkSyncEntity.of(BookmarkSyncPoint(5, "e1")))
        val server = Server(mapOf(BookmarkSyncPoint(5, "e1") to page(7, "e1", item("p1", 6))))

        bookmarks(server).refresh()
        // The page's revision 7 and epoch e1 become the new stored point.
        until { storage.bookmarkDao.sync()?.point == BookmarkSyncPoint(7, "e1") }

        assertEquals(listOf(BookmarkSyncPoint(5, "e1")), server.asked)
        assertEquals(listOf("p1"), storage.bookmarkDao.all().map { it.postId })
    }

    @Test
    fun aNewEpochRestartsWithAFullListingThatDropsWhatItLacks() = runBlocking {
        storage.bookmarkDao.upsertSync(BookmarkSyncEntity.of(BookmarkSyncPoint(5, "e1")))
        // "old" is stored as bookmarked before the sync, so the test can see whether the full
        // listing drops it.
        storage.bookmarkDao.upsert(BookmarkEntity("old", true, null, true, 1, null, null))
        // The delta from (5, e1) answers with epoch e2, which differs from the stored e1. The full
        // listing asked with null holds only p2. The follow-up delta from (9, e2) is empty.
        val server = Server(
            mapOf(
                BookmarkSyncPoint(5, "e1") to page(9, "e2"),
                null to page(9, "e2", item("p2", 8)),
                BookmarkSyncPoint(9, "e2") to page(9, "e2"),
            ),
        )

        bookmarks(server).refresh()
        // Both conditions are needed: the stored point can reach (9, e2) before the third request
        // has been made.
        until { storage.bookmarkDao.sync()?.point == BookmarkSyncPoint(9, "e2") && server.asked.size == 3 }

        // The order is: delta from the old point, then a full listing, then a delta from the new
        // point.
        assertEquals(listOf(BookmarkSyncPoint(5, "e1"), null, BookmarkSyncPoint(9, "e2")), server.asked)
        // "old" is missing from the full listing, so it is removed.
        assertEquals(listOf("p2"), storage.bookmarkDao.all().map { it.postId })
    }

    @Test
    fun aWishThatFailsOnTheNetworkIsKeptAndSentAgain() = runBlocking {
        // With failAdds = 1, only the first add fails, with a NetworkFailure.
        val server = Server(emptyMap(), failAdds = 1)

        bookmarks(server).restore("p9", "Статья", "news")
        // wanted going back to null together with bookmarked true shows the wish was carried out.
        until { storage.bookmarkDao.get("p9")?.let { it.bookmarked && it.wanted == null } == true }

        // Two adds are expected: the failed one and the retry after retryDelay.
        assertEquals(2, server.adds)
    }

    /**
     * Checks every 20 ms. If done never turns true within 10 s, withTimeout throws and the test
     * fails.
     */
    private suspend fun until(done: suspend () -> Boolean) = withTimeout(10_000) {
        while (!done()) delay(20)
    }

    /**
     * The cursor is null, so each walk is a single page. Revision and epoch become the next sync
     * point.
     */
    private fun page(revision: Int, epoch: String, vararg items: BookmarkItem) =
        BookmarkPage(items.toList(), null, revision, epoch)

    // A gone post carries no card, which keeps the item small.
    private fun item(id: String, revision: Int) = BookmarkItem(
        postId = id, revision = revision, deleted = false, gone = true,
        bookmarkedAt = Instant.fromEpochMilliseconds(1_000), updatedAt = Instant.fromEpochMilliseconds(1_000), post = null,
    )

    @Test
    fun aLiveBookmarkWithoutATitleDoesNotStopTheOthersKeepingTheirCopies() = runBlocking {
        // p9 is bookmarked but has no title or category, while p7 has both.
        storage.bookmarkDao.upsert(BookmarkEntity("p9", true, null, false, 2, null, null))
        storage.bookmarkDao.upsert(BookmarkEntity("p7", true, null, false, 1, "Статья", "news"))
        // keep is called on Dispatchers.Default threads while the test thread polls, hence the
        // thread-safe list.
        val kept = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Delegating to NoCopies leaves every other member a no-op.
        val copies = object : ExplicitCopies by NoCopies {
            override suspend fun keep(id: String, title: String, category: String) { kept += id }
        }

        bookmarks(Server(emptyMap()), copies)
        // The test passes once p7 is kept even though p9 lacks a title. If p7 is never kept, the
        // timeout fails the test.
        until { "p7" in kept }
    }
}

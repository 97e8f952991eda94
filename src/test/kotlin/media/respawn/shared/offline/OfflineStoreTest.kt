/*
 * Checks the offline store's DAOs as built by offlineStorage. A saved copy's size and cover file
 * are derived from its JSON and its picture rows, and deleting the article also deletes its
 * picture rows. For bookmarks, a pending wish overrides the known state in what is shown. The
 * @After method closes the database after each test.
 */
package media.respawn.shared.offline

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import media.respawn.shared.bookmarks.BookmarkEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The offline store as built for the app: schema v5 opens, copies are sized and removed whole, bookmark wishes win. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OfflineStoreTest {
    private val storage = offlineStorage(ApplicationProvider.getApplicationContext())

    @After
    fun close() = storage.database.close()

    @Test
    fun aCopyIsSizedWithItsPicturesAndRemovedWithThem() = runBlocking {
        val dao = storage.dao
        dao.upsertArticle(article("a1", json = "{\"id\":\"a1\"}", cover = "https://img/1.jpg"))
        // One ready picture row whose source URL matches the article's cover, stored as f1 with a
        // size of 1000.
        dao.upsertMedia(SavedMediaEntity("account", "a1", "https://img/1.jpg", "https://img/1-640.jpg", "f1", 1_000, "ready"))

        val summary = dao.observeSummaries("account").first().single()
        // The size adds the 11 characters of the JSON text {"id":"a1"} to the 1000 recorded for
        // the picture.
        assertEquals(11L + 1_000L, summary.sizeBytes)
        // The cover file is f1, from the picture row whose URL equals the article's coverKey.
        assertEquals("f1", summary.coverFile)

        dao.deleteArticle("account", "a1")
        // Deleting the article leaves no picture rows behind for it.
        assertEquals(emptyList<SavedMediaEntity>(), dao.media("account", "a1"))
    }

    @Test
    fun aPendingWishOutranksTheKnownBookmarkState() = runBlocking {
        val bookmarks = storage.bookmarkDao
        // Known bookmarked, removal pending: hidden. Known off, add pending: shown. Settled: shown.
        bookmarks.upsert(bookmark("p1", bookmarked = true, wanted = false, at = 3))
        bookmarks.upsert(bookmark("p2", bookmarked = false, wanted = true, at = 2))
        bookmarks.upsert(bookmark("p3", bookmarked = true, wanted = null, at = 1))

        // Expects p2 before p3, the higher bookmarkedAt first, with p1 hidden by its pending
        // removal.
        assertEquals(listOf("p2", "p3"), bookmarks.observeShown().first().map { it.postId })
        // changes returns only the rows with a wish set, p1 and p2, and observePending reports the
        // same two.
        assertEquals(listOf("p1", "p2"), bookmarks.changes().map { it.postId })
        assertEquals(2, bookmarks.observePending().first().size)
    }

    private fun article(id: String, json: String, cover: String?) = SavedArticleEntity(
        owner = "account", articleId = id, title = "Статья", category = "news", coverKey = cover,
        dtoVersion = SAVED_ARTICLE_DTO_VERSION, articleJson = json, pendingJson = null, source = "explicit",
        status = "ready", mediaStatus = null, failure = null, revision = 1, savedAt = 1, lastReadAt = 1,
        fetchedAt = 1, picturesOnMetered = true,
    )

    private fun bookmark(id: String, bookmarked: Boolean, wanted: Boolean?, at: Long) =
        BookmarkEntity(id, bookmarked, wanted, gone = false, bookmarkedAt = at, title = "Статья", category = "news")
}

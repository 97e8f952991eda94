/*
 * Checks how OfflineLibrary looks after saved articles on a Robolectric database. Copies saved as
 * recent are cut down to the quota by dropping the least recently read, explicit copies are left
 * alone, and removing a copy deletes its folder of files. The library runs on its own supervisor
 * scope over the real DAO. It sees no network connection and a fetch that always fails. The @After
 * method cancels that scope before closing the database.
 */
package media.respawn.shared.offline

import androidx.test.core.app.ApplicationProvider
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.io.writeString
import media.respawn.shared.auth.AuthState
import media.respawn.shared.net.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Offline copies: recent ones held to the quota, most recently read kept; a removed copy takes its files. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OfflineQuotaTest {
    private val storage = offlineStorage(ApplicationProvider.getApplicationContext())
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Builds a library that is signed in, sees no network and has every fetch fail; the quota is
     * the only setting the tests change.
     */
    private fun library(quota: OfflineQuota = OfflineQuota()) = OfflineLibrary(
        storage.transactions, storage.dao, storage.root,
        MutableStateFlow<AuthState>(AuthState.SignedIn(null)), MutableStateFlow(NetworkConnection.None),
        { ApiResult.NetworkFailure(IOException("offline")) }, MediaDownloader(), 1080, scope, { _, _ -> },
        quota = quota,
    )

    @After
    fun close() {
        // Waits for a running picture download's query, which would otherwise meet the closed database.
        runBlocking { scope.coroutineContext.job.cancelAndJoin() }
        storage.database.close()
    }

    @Test
    fun recentCopiesOverTheQuotaGoLeastRecentlyReadFirstAndExplicitOnesStay() = runBlocking {
        // lastReadAt orders recency, so r1, read at 1, is the oldest recent copy, and with
        // maxRecent 2 it is the one expected to go.
        copy("r1", "recent", readAt = 1)
        copy("r2", "recent", readAt = 3)
        copy("r3", "recent", readAt = 2)
        copy("x1", "explicit", readAt = 0)

        // start trims in the background, so the test polls until three rows remain.
        library(OfflineQuota(maxRecent = 2)).start()
        until { storage.dao.states().size == 3 }

        // x1 stays even though it was read earliest, because explicit copies do not count against
        // the recent quota.
        assertEquals(setOf("r2", "r3", "x1"), storage.dao.states().map { it.articleId }.toSet())
    }

    @Test
    fun aRemovedCopyTakesItsFiles() = runBlocking {
        copy("a1", "explicit", readAt = 1)
        // Puts a file at root/account/a1/f1, inside the article's own folder, which remove is
        // expected to delete whole.
        val file = Path(storage.root, "account", "a1", "f1")
        SystemFileSystem.createDirectories(file.parent!!)
        SystemFileSystem.sink(file).buffered().use { it.writeString("jpeg") }

        // Called on a library that was never started.
        library().remove("a1")

        assertEquals(null, storage.dao.article("account", "a1"))
        // Both the row and the article's folder are gone after remove.
        assertFalse(SystemFileSystem.exists(file.parent!!))
    }

    /**
     * Inserts a ready copy row directly. source selects recent or explicit, and lastReadAt sets
     * its recency.
     */
    private suspend fun copy(id: String, source: String, readAt: Long) = storage.dao.upsertArticle(
        SavedArticleEntity(
            owner = "account", articleId = id, title = "Статья", category = "news", coverKey = null,
            dtoVersion = SAVED_ARTICLE_DTO_VERSION, articleJson = "{}", pendingJson = null, source = source,
            status = "ready", mediaStatus = null, failure = null, revision = 1, savedAt = 1, lastReadAt = readAt,
            fetchedAt = 1, picturesOnMetered = source == "explicit",
        ),
    )

    /**
     * Checks every 20 ms for up to 10 seconds and fails with a timeout if the condition never
     * holds.
     */
    private suspend fun until(done: suspend () -> Boolean) = withTimeout(10_000) {
        while (!done()) delay(20)
    }
}

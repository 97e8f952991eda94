/*
 * Checks SearchHistory over the app's DataStore-backed store, giving each test a fresh preferences
 * file in a JUnit temporary folder so no history carries over between tests. The tests expect
 * queries to be trimmed with inner runs of spaces collapsed, a repeat that matches without regard
 * to case to replace its earlier copy at the top, too-short queries to be dropped, only the newest
 * ten to be kept, and remove to ignore case.
 */
package media.respawn.shared.search

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import media.respawn.app.ui.search.DataStoreSearchHistoryStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchHistoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Each call builds a new DataStore running on Dispatchers.IO over a file inside this test's
     * temporary folder.
     */
    private fun newHistory() = SearchHistory(
        DataStoreSearchHistoryStore(
            PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO)) {
                File(folder.root, "search_history.preferences_pb")
            },
        ),
    )

    @Test
    fun aRecordedQueryIsNormalizedAndFloatsAboveItsEarlierCopy() = runTest {
        val history = newHistory()
        history.record("zelda")
        history.record("doom")
        history.record("  ZELDA   tears ")
        history.record("Doom")

        // Trace: after zelda, doom and "ZELDA tears", the query Doom replaces doom at the top;
        // "ZELDA tears" is a different query from zelda, so three entries remain.
        assertEquals(listOf("Doom", "ZELDA tears", "zelda"), history.entries.first())
    }

    @Test
    fun tooShortQueriesAreNotRecordedAndOnlyTheNewestTenAreKept() = runTest {
        val history = newHistory()
        history.record("  a  ")
        (1..12).forEach { history.record("query $it") }

        // Of twelve valid queries only ten are kept, query 12 down to query 3, and "a" is never
        // recorded.
        assertEquals((12 downTo 3).map { "query $it" }, history.entries.first())
    }

    @Test
    fun removeIgnoresCaseAndClearForgetsEverything() = runTest {
        val history = newHistory()
        history.record("halo")
        history.record("doom")

        history.remove("HALO")
        assertEquals(listOf("doom"), history.entries.first())
        history.clear()
        assertEquals(emptyList<String>(), history.entries.first())
    }
}

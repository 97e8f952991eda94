package media.respawn.app.ui.search

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import media.respawn.testing.StandInClient
import media.respawn.app.ui.showScreen
import media.respawn.app.ui.tap
import media.respawn.shared.feed.FeedApi
import media.respawn.shared.search.SearchApi
import media.respawn.shared.search.SearchHistory
import media.respawn.shared.taxonomy.TaxonomyApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Search against the API stand-in: a submitted query finds a post, and opening it keeps the query in the recent list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchScreenTest {
    /**
     * An empty compose rule launches no activity of its own, so the screen is put up by showScreen
     * inside the test.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Each test gets a fresh folder that is deleted afterwards, so the history file always starts
     * empty and the expected list holds only this test's query.
     */
    @get:Rule val folder = TemporaryFolder()

    private val standIn = StandInClient()
    /**
     * SupervisorJob keeps one failing child from cancelling the others that the screen launches in
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun stop() {
        // Cancelling the scope first stops the coroutines launched in it before the client they
        // call is closed.
        scope.cancel()
        standIn.close()
    }

    @Test
    fun aFoundPostOpensAndItsQueryJoinsTheRecentSearches() {
        // The DataStore gets its own IO scope, so its file writes stay off the main thread that
        // the UI test drives.
        val store = PreferenceDataStoreFactory.create(scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)) {
            File(folder.root, "search_history.preferences_pb")
        }
        val history = SearchHistory(DataStoreSearchHistoryStore(store))
        val client = standIn.client
        val discovery = DiscoveryEnvironment(SearchApi(client), TaxonomyApi(client), FeedApi(client), standIn.violations, history, scope)
        val opened = mutableListOf<String>()
        // Only the second of the eight callbacks is observed: it records the id of each opened
        // post, and the other seven do nothing.
        val navigation = SearchNavigation({ }, { opened += it.id }, { }, { }, { }, { }, { }, { })
        showScreen { SearchScreen(discovery, navigation) }

        // onNode needs exactly one matching node, so the screen must show a single editable field.
        compose.onNode(hasSetTextAction()).performTextInput("бесплатна")
        // The keyboard action is what submits the query; typing alone is not relied on to search.
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.tap("Free Racer вышла и уже бесплатна")

        // Comparing whole lists also proves the post was opened once and nothing else was opened.
        assertEquals(listOf("j1k2l"), opened)
        // The history is written through DataStore asynchronously, so the check polls for up to
        // ten seconds, each time reading the flow's current value.
        compose.waitUntil(10_000) { runBlocking { history.entries.first() } == listOf("бесплатна") }
    }
}

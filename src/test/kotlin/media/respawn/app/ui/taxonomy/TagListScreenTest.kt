package media.respawn.app.ui.taxonomy

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import media.respawn.testing.StandInClient
import media.respawn.app.ui.showScreen
import media.respawn.app.ui.tap
import media.respawn.app.ui.waitForText
import media.respawn.shared.taxonomy.TagDirectory
import media.respawn.shared.taxonomy.TaxonomyApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The tag directory against the API stand-in: typing narrows the list, and a tag opens by its slug. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TagListScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = StandInClient()
    /**
     * This scope is handed to the TagDirectory that the screen creates, and it is cancelled after
     * the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun stop() {
        scope.cancel()
        standIn.close()
    }

    @Test
    fun typingNarrowsTheTagsAndATagOpensBySlug() {
        val opened = mutableListOf<String>()
        // The first callback is a no-op, and the second records every slug the screen opens.
        showScreen { TagListScreen({ TagDirectory(TaxonomyApi(standIn.client), scope) }, { }, { opened += it }) }

        // Waiting for the full list first matters: without it the later check that RPG is gone
        // could pass before anything had loaded.
        compose.waitForText("RPG")
        compose.onNode(hasSetTextAction()).performTextInput("страт")
        // RPG vanishing is the sign that the filter has been applied to the list.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("RPG").fetchSemanticsNodes().isEmpty() }
        compose.tap("Стратегии")

        // The screen passes the slug, strategy, not the displayed title.
        assertEquals(listOf("strategy"), opened)
    }
}

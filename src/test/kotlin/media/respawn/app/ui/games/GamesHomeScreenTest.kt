/*
 * Shows GamesHomeScreen with a GamesEnvironment built over a StandInClient's GameApi, and records
 * the slugs passed to the navigation's first callback. The test scrolls the scrollable node until
 * a game title appears, clicks it, and checks that exactly one slug was recorded. The
 * environment's feed loader throws, so any call to it fails the test. The scope and client are
 * released after each test.
 */
package media.respawn.app.ui.games

import android.app.Application
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import media.respawn.testing.StandInClient
import media.respawn.app.ui.showScreen
import media.respawn.shared.games.GameApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Games tab against the API stand-in: the popular list loads, and a game opens by its slug. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GamesHomeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = StandInClient()
    /**
     * Coroutines in this scope run on the main dispatcher; the scope is cancelled before the
     * client is closed.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun stop() {
        scope.cancel()
        standIn.close()
    }

    @Test
    fun thePopularGamesLoadAndOpenByTheirSlug() {
        val environment = GamesEnvironment(GameApi(standIn.client), { _, _ -> error("no feed on the Games tab") }, standIn.violations, scope)
        val opened = mutableListOf<String>()
        // The first callback appends the slug it receives; the other three callbacks do nothing.
        val navigation = GamesHomeNavigation({ opened += it }, { _, _ -> }, { }, { })
        showScreen { GamesHomeScreen(environment, navigation) }

        // "Звёздная сага" is among the popular five of the unfiltered catalogue (popularity order).
        compose.waitUntil(20_000) {
            // Each attempt scrolls to the title, and runCatching turns a failed scroll, such as
            // one made before the list has loaded, into false, so waitUntil keeps retrying for up
            // to 20 seconds.
            runCatching { compose.onNode(hasScrollToKeyAction()).performScrollToNode(hasText("Звёздная сага")) }.isSuccess
        }
        compose.onNodeWithText("Звёздная сага").performClick()

        // The click passes the game's slug rather than its title.
        assertEquals(listOf("star-saga"), opened)
    }
}

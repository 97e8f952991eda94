/*
 * Shows GameScreen for the slug star-saga-2, using a GamesEnvironment built over a StandInClient's
 * GameApi, and records the ids passed to the navigation's fifth callback. The test scrolls the
 * page's scrollable node until the review title appears, clicks it, and checks the single id
 * recorded. The feed loader given to the environment throws, so any call to it fails the test.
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

/** A game's page against the API stand-in: its news lists the posts about the game, and one opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = StandInClient()
    /**
     * Coroutines in this scope run on the main dispatcher; the scope is cancelled after each test,
     * before the client is closed.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun stop() {
        scope.cancel()
        standIn.close()
    }

    @Test
    fun theGamesNewsOpensItsPost() {
        val environment = GamesEnvironment(GameApi(standIn.client), { _, _ -> error("the page's news come with the game") }, standIn.violations, scope)
        val opened = mutableListOf<String>()
        // Only the fifth callback records anything, appending the opened post's id; every other
        // callback ignores its call.
        val navigation = GameNavigation({ }, { }, { _, _ -> }, { }, { opened += it.id }, { }, { })
        showScreen { GameScreen("star-saga-2", environment, navigation) { _, _ -> } }

        // The review of the game is one of the posts the stand-in links to it.
        val review = "Обзор «Звёздной саги 2»: возвращение, которого ждали"
        // Retries for up to 20 seconds. Each attempt scrolls the scrollable node to the review
        // text, and runCatching turns a failed scroll, such as one made while the list is still
        // loading, into false.
        compose.waitUntil(20_000) {
            runCatching { compose.onNode(hasScrollToKeyAction()).performScrollToNode(hasText(review)) }.isSuccess
        }
        compose.onNodeWithText(review).performClick()

        // Exactly one post was opened, with the id the server links to the review.
        assertEquals(listOf("a1b2c"), opened)
    }
}

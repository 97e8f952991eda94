package media.respawn.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import host.AppMetricaKeyCheck
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Discovery jobs from the app's start: search, categories and tags, games. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class DiscoverJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun freshProcess() = forgetCachedSession()
    @After fun endProcess() = dropSession()

    /** R10: a search across sections finds a post; its query is offered again as a recent search next time. */
    @Test
    fun searchKeepsRecentQueries() {
        val controller = AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.openSearch()
        compose.onNode(hasSetTextAction()).performTextInput("бесплатна")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.awaitText("Free Racer вышла и уже бесплатна")
        compose.back(controller)
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.openSearch()
        compose.awaitText(AppUnderTest.text(R.string.search_recent))
        compose.tapText("бесплатна")
        compose.awaitText("Free Racer вышла и уже бесплатна")
    }

    /** R11: a category's feed from the search screen's chips, then the tag list and a tag's feed. */
    @Test
    fun categoryAndTagFeeds() {
        val controller = AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.openSearch()
        compose.awaitText("Новости")
        compose.tapText("Новости")
        compose.awaitText("«Королевства в огне» выйдут")
        compose.back(controller)
        compose.awaitText(AppUnderTest.text(R.string.search_all_tags))
        compose.tapText(AppUnderTest.text(R.string.search_all_tags))
        compose.tapText("Стратегии")
        compose.seeText("Почему стратегии снова в моде")
    }

    /** R12: the games catalogue sorted and filtered by a facet, a game's page (prices, similar games, its news), the release calendar. */
    @Test
    fun gamesCatalogueGamePageAndCalendar() {
        val controller = AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_games).performClick()
        compose.tapText(AppUnderTest.text(R.string.game_catalog))
        compose.seeText("Free Racer")
        compose.tapDescription(AppUnderTest.app().getString(R.string.game_sort, AppUnderTest.text(R.string.game_sort_popularity)))
        compose.tapText(AppUnderTest.text(R.string.game_sort_release))
        compose.awaitNode(hasContentDescription(AppUnderTest.app().getString(R.string.game_sort, AppUnderTest.text(R.string.game_sort_release))))
        compose.tapDescription(AppUnderTest.text(R.string.game_filters))
        compose.tapNode(hasText("RPG"))
        compose.tapText(AppUnderTest.text(R.string.game_filters_show).substringBefore(" "))
        compose.awaitNode(hasContentDescription(AppUnderTest.app().getString(R.string.game_filters_chosen, AppUnderTest.text(R.string.game_filters), 1)))
        compose.awaitTrue { compose.onAllNodesWithText("Королевства в огне", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.tapText("Звёздная сага 2")
        compose.seeText(AppUnderTest.text(R.string.game_prices_title))
        // The price in sub-units as rubles (the seed's 2499 kopecks), with the rouble sign.
        compose.seeText("24,99 ₽")
        compose.seeText(AppUnderTest.text(R.string.game_similar))
        compose.seeText(AppUnderTest.text(R.string.game_news))
        compose.seeText("Гайд: как собрать лучшую команду")
        repeat(2) { compose.back(controller) }
        compose.tapDescription(AppUnderTest.text(R.string.game_calendar_title))
        compose.seeText("Королевства в огне")
    }

    /** R10 rests on this: a search that fails on the server shows the failure, and retrying finds the results. */
    @Test
    fun failedSearchIsRetried() {
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.openSearch()
        AppUnderTest.state { faults.failNext("GET", "search", 503, "UNAVAILABLE") }
        compose.onNode(hasSetTextAction()).performTextInput("бесплатна")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.awaitText(AppUnderTest.text(R.string.search_failed_title))
        compose.tapText(AppUnderTest.text(R.string.action_retry))
        compose.awaitText("Free Racer вышла и уже бесплатна")
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}


private fun ComposeTestRule.openSearch() {
    onNodeWithContentDescription(AppUnderTest.text(R.string.search_open)).performClick()
    awaitNode(hasSetTextAction())
}

/** Waits for a node that [matcher] finds, scrolling the screen's lists to it meanwhile. */
internal fun ComposeTestRule.seeNode(matcher: SemanticsMatcher, timeoutMillis: Long = 30_000) {
    repeat((timeoutMillis / 200).toInt()) {
        waitForIdle()
        for (list in onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices) {
            runCatching { onAllNodes(hasScrollAction())[list].performScrollToNode(matcher) }
        }
        if (onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()) return
        Thread.sleep(200)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
    }
    error("${matcher.description} did not show in $timeoutMillis ms; on screen:\n" + onAllNodes(isRoot()).printToString())
}

internal fun ComposeTestRule.seeText(text: String) = seeNode(hasText(text, substring = true))

/** As [seeNode], then taps the node (a clickable one first). */
internal fun ComposeTestRule.tapNode(matcher: SemanticsMatcher) {
    seeNode(matcher)
    val clickable = onAllNodes(matcher and hasClickAction())
    val nodes = if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable else onAllNodes(matcher, useUnmergedTree = true)
    nodes[0].performClick()
    waitForIdle()
}

internal fun ComposeTestRule.tapText(text: String) = tapNode(hasText(text, substring = true))

internal fun ComposeTestRule.tapDescription(description: String) = tapNode(hasContentDescription(description))

/** As waitUntil, moving the paused main looper on meanwhile. */
internal fun ComposeTestRule.awaitTrue(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    repeat((timeoutMillis / 200).toInt()) {
        waitForIdle()
        if (condition()) return
        Thread.sleep(200)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
    }
    error("condition not met in $timeoutMillis ms; on screen:\n" + onAllNodes(isRoot()).printToString())
}

internal fun ComposeTestRule.back(controller: ActivityController<MainActivity>) =
    runOnUiThread { controller.get().onBackPressedDispatcher.onBackPressed() }

/** [AppUnderTest.signIn] on another thread while the main looper moves on (the sign-in may post to the main thread). */
internal fun signInAside(email: String) = AppUnderTest.signIn(email)

/** [block] on another thread while the main looper moves on. */
internal fun <T> aside(block: () -> T): T {
    val done = java.util.concurrent.CompletableFuture<T>()
    Thread { runCatching(block).fold({ done.complete(it) }, { done.completeExceptionally(it) }) }.start()
    while (!done.isDone) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS).also { Thread.sleep(50) }
    return done.get()
}

/**
 * A new app in this JVM is a new process on a phone: the session token store caches its reads per
 * process (in its companion), so the last test's token is forgotten first.
 */
internal fun forgetCachedSession() = kotlinx.coroutines.runBlocking { media.respawn.shared.store.KeystoreSessionTokenStore.forgetTokensRead() }

/** The ended test's app may still be running work in this JVM: its session is dropped so that it caches no token for the next app. */
internal fun dropSession() = kotlinx.coroutines.runBlocking { AppUnderTest.app().container.sessionTokenStore.clear() }

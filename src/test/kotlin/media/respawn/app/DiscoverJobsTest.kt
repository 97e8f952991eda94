package media.respawn.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import coil3.SingletonImageLoader
import host.AppMetricaKeyCheck
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Discovery jobs from the app's start: search, categories and tags, games. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class DiscoverJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun freshProcess() = AppUnderTest.forgetCachedSession()
    @After fun endProcess() = AppUnderTest.dropSession()

    /** A search across sections finds a post; its query is offered again as a recent search next time. */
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

    /** A category's feed from the search screen's chips, then the tag list and a tag's feed. */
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
        compose.scrollTo("Почему стратегии снова в моде")
    }

    /** The games catalogue sorted and filtered by a facet, a game's page (prices, similar games, its news), the release calendar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a phone decodes pictures; Robolectric's default graphics can't
    fun gamesCatalogueGamePageAndCalendar() {
        val controller = AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_games).performClick()
        compose.tapText(AppUnderTest.text(R.string.game_catalog))
        compose.scrollTo("Free Racer")
        compose.tapDescription(AppUnderTest.app().getString(R.string.game_sort, AppUnderTest.text(R.string.game_sort_popularity)))
        compose.tapText(AppUnderTest.text(R.string.game_sort_release))
        compose.awaitNode(hasContentDescription(AppUnderTest.app().getString(R.string.game_sort, AppUnderTest.text(R.string.game_sort_release))))
        compose.tapDescription(AppUnderTest.text(R.string.game_filters))
        compose.tapNode(hasText("RPG"))
        compose.tapText(AppUnderTest.text(R.string.game_filters_show).substringBefore(" "))
        compose.awaitNode(hasContentDescription(AppUnderTest.app().getString(R.string.game_filters_chosen, AppUnderTest.text(R.string.game_filters), 1)))
        compose.awaitGone(hasText("Королевства в огне", substring = true))
        compose.tapText("Звёздная сага 2")
        // Its screenshot is a picture on the stand-in's storage host, loaded over https (no failure mark on it).
        compose.scrollTo(hasContentDescription(AppUnderTest.app().getString(R.string.game_screenshot, 1, 2)))
        compose.awaitValue(what = "the screenshot loaded") {
            SingletonImageLoader.get(AppUnderTest.app()).memoryCache?.keys?.any { it.key.endsWith("/media/m-shot-1") }
        }
        compose.onNode(hasContentDescription(AppUnderTest.text(R.string.article_image_failed))).assertDoesNotExist()
        // The AI card shows its factors, and the playtime reads in hours.
        compose.scrollTo(hasContentDescription(AppUnderTest.app().getString(R.string.game_ai_factor, "Сюжет", 9)))
        compose.scrollTo(AppUnderTest.app().getString(R.string.game_hours, 40))
        compose.scrollTo(AppUnderTest.text(R.string.game_prices_title))
        // The price in sub-units as rubles (the seed's 2499 kopecks), with the rouble sign.
        compose.scrollTo("24,99 ₽")
        compose.scrollTo(AppUnderTest.text(R.string.game_similar))
        compose.scrollTo(AppUnderTest.text(R.string.game_news))
        compose.scrollTo("Гайд: как собрать лучшую команду")
        repeat(2) { compose.back(controller) }
        compose.tapDescription(AppUnderTest.text(R.string.game_calendar_title))
        compose.scrollTo("Королевства в огне")
    }

    /** A search that fails on the server shows the failure, and retrying finds the results. */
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

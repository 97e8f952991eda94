package media.respawn.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import host.AppMetricaKeyCheck
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import media.respawn.shared.feed.FeedQuery
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.Post
import stubs.api.PostContent
import stubs.api.obj
import stubs.api.str
import java.time.Instant
import java.time.temporal.ChronoUnit

/** The reading jobs from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class ReadingJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The feed's period filter and New tab, load-more at the end, and the signed-in Following feed. */
    @Test
    fun feedFiltersFollowingAndMore() {
        AppUnderTest.signIn("boris@example.com")
        val controller = AppUnderTest.launch()
        compose.awaitText(HERO)
        // A category chip opens that category.
        compose.tap("Новости")
        compose.awaitText("Главное из мира игр")
        compose.back(controller)
        // Popular over the week leaves the nine-day-old post out; over all time it is in.
        compose.tapText(AppUnderTest.text(R.string.feed_period_week))
        compose.tapText(AppUnderTest.text(R.string.feed_period_all))
        compose.scrollTo("Почему стратегии снова в моде")
        // New, newest first: the oldest post is on the second page.
        compose.onNode(hasText(AppUnderTest.text(R.string.feed_tab_new))).performClick()
        compose.scrollTo("Итоги прошлого года")
        // Following: boris follows the articles category only.
        compose.onNode(hasText(AppUnderTest.text(R.string.feed_tab_following))).performClick()
        compose.awaitText("Гайд: как собрать лучшую команду")
        assertTrue(compose.onAllNodes(hasText("Заметка", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    /** The latest comments strip in the feed opens a comment in its thread. */
    @Test
    fun latestCommentsStrip() {
        AppUnderTest.launch()
        compose.awaitText(HERO)
        compose.scrollTo(AppUnderTest.text(R.string.feed_discussions_title))
        compose.tapText("Наконец-то дата!")
        compose.awaitNode(hasContentDescription(AppUnderTest.text(R.string.comment_menu)))
        compose.awaitText("«Королевства в огне» выйдут")
    }

    /** Impressions and a click are batched and reach the server when the app stops. */
    @Test
    fun engagementEventsFlushedOnStop() {
        val controller = AppUnderTest.launch()
        compose.awaitText(HERO)
        compose.tapText(HERO)
        compose.awaitText("Анна Редакторова")
        controller.pause().stop()
        compose.awaitState {
            engagement.any { it.str("postId") == "a1b2c" && it.str("type") == "click" } &&
                engagement.any { it.str("type") == "impression" }
        }
    }

    /** A post opened from the feed shows its blocks, related posts and the read-next chain; its view is counted. */
    @Test
    fun articleFromFeed() {
        val views = AppUnderTest.state { viewsSeen.clear(); posts.getValue("a1b2c").views }
        AppUnderTest.launch()
        compose.tapText(HERO)
        compose.scrollTo("Сюжет и мир")
        compose.scrollTo("Пройдите пролог")
        compose.awaitState { posts.getValue("a1b2c").views == views + 1 }
        compose.scrollTo(AppUnderTest.text(R.string.article_related_title))
        compose.scrollTo("Гайд: как собрать лучшую команду")
        compose.scrollTo(hasTestTag("next-article"))
        compose.tap(hasTestTag("next-article"))
        compose.scrollTo("Гонка с кооперативом доступна бесплатно")
    }

    /**
     * In an article, a market link goes to the browser, a link to the site opens the linked
     * post in the app, and that post's video embed plays in a WebView.
     */
    @Test
    fun articleLinksAndEmbeds() {
        val controller = AppUnderTest.launch()
        compose.tapText(HERO)
        compose.scrollTo("нашей новости")
        val links = compose.onAllNodes(hasClickAction() and hasParent(hasText("нашей новости", substring = true)))
        links[1].performSemanticsAction(SemanticsActions.OnClick)
        val browser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://market.example/search?text=saga", browser.data.toString())
        links[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.scrollTo("Orbit Games назвала дату выхода")
        val play = hasContentDescription("Смотреть видео", substring = true)
        compose.scrollTo(play)
        compose.tap(play)
        compose.waitForIdle()
        val player = webViews(controller.get().window.decorView).single()
        assertEquals("https://rutube.ru/play/embed/abc123", shadowOf(player).lastLoadedUrl)
    }

    /** A post vote, a reaction and a poll vote reach the server. */
    @Test
    fun votesReactionsAndPoll() {
        AppUnderTest.signIn("gleb@example.com")
        AppUnderTest.launch()
        compose.tapText(HERO)
        val up = hasContentDescription(AppUnderTest.text(R.string.vote_up))
        compose.scrollTo(up)
        compose.tap(up)
        compose.awaitState { posts.getValue("a1b2c").votes["u4"] == "up" }
        val fire = hasContentDescription("Огонь: 1")
        compose.scrollTo(fire)
        compose.tap(fire)
        compose.awaitState { posts.getValue("a1b2c").reactions["u4"] == "FIRE" }
        val no = hasText("Нет") and hasClickAction()
        compose.scrollTo(no)
        compose.tap(no)
        compose.awaitState { polls.getValue("poll-1").votes["u4"] == listOf("po-3") }
    }

    /** Test slots: one in the feed opens its test; the article's afterword carries one too. */
    @Test
    fun testSlotsInFeedAndAfterArticle() {
        val controller = AppUnderTest.launch()
        compose.awaitText(HERO)
        compose.scrollTo(QUIZ)
        compose.tapText(QUIZ)
        compose.awaitText(AppUnderTest.text(R.string.quiz_start))
        compose.back(controller)
        compose.scrollTo(HERO)
        compose.tapText(HERO)
        compose.scrollTo(AppUnderTest.text(R.string.article_next_title))
        compose.scrollTo(QUIZ)
    }

    /** The feed's next page fails: the footer says so, and its retry loads the rest. */
    @Test
    fun loadMoreFailureRetries() {
        AppUnderTest.launch()
        compose.awaitText(HERO)
        compose.onNode(hasText(AppUnderTest.text(R.string.feed_tab_new))).performClick()
        val feed = AppUnderTest.app().container.feed
        compose.waitUntil(30_000) { feed.state.value.query == FeedQuery.New && feed.state.value.entries.isNotEmpty() }
        AppUnderTest.state { faults.failNext("GET", "feed", 500, "INTERNAL") }
        compose.scrollTo(AppUnderTest.text(R.string.feed_more_failed))
        compose.tap(R.string.action_retry)
        compose.scrollTo("Итоги прошлого года")
    }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val HERO = "Обзор «Звёздной саги 2»"
        const val QUIZ = "Знаете ли вы «Звёздную сагу»?"

        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve {
            // Twelve older notes, so New runs past one page (ten posts).
            val at = Instant.now().truncatedTo(ChronoUnit.SECONDS)
            repeat(12) { i ->
                val id = "n%04d".format(i)
                val fields = obj("title" to "Заметка $i", "categoryId" to "cat-news", "tagIds" to emptyList<String>(), "gameIds" to emptyList<String>())
                val body = obj("blocks" to listOf(obj("type" to "paragraph", "content" to listOf(obj("type" to "text", "text" to "Текст заметки $i", "marks" to emptyList<String>())))))
                val post = Post(id, "$id-zametka", "u1", at.minus(10L + i, ChronoUnit.DAYS), PostContent(fields, body))
                post.status = "published"
                post.publishedAt = post.createdAt
                posts[id] = post
            }
            users.getValue("u2").subscriptions["category/cat-articles"] = at
            // The review's market link has a shop page.
            val review = posts.getValue("a1b2c")
            val body = review.content.body.toString()
                .replace(
                    """{"type":"marketLink","query":"Звёздная сага 2","marks":[]}""",
                    """{"type":"marketLink","query":"Звёздная сага 2","marks":[],"href":"https://market.example/search?text=saga","label":"Звёздная сага 2"}""",
                )
            review.content = PostContent(review.content.fields, Json.parseToJsonElement(body) as JsonObject)
        }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}

/*
 * Fetches an article, its related posts and the next post from StandInClient through
 * ArticleRepository. It then renders ArticleContent with them in a Robolectric activity. The test
 * checks the title, a fragment of the body, and that tapping the next-post card reaches the
 * afterword's open callback with that post.
 */
package media.respawn.app.ui.article

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.runBlocking
import media.respawn.app.ui.participation.FixedTestRows
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.article.ArticleRepository
import media.respawn.shared.article.ArticleTrail
import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.ReadableArticle
import media.respawn.testing.StandInClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Against the API stand-in: a loaded article shows its header and blocks, and its afterword opens the next post. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArticleContentTest {
    /**
     * An empty rule: the test starts its own activity and sets its content, and the rule only
     * finds and acts on nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = StandInClient()
    private val client = standIn.client

    /**
     * Closes the client's server after each test.
     */
    @After
    fun stop() {
        standIn.close()
    }

    @Test
    fun theArticleShowsItsTitleAndBodyAndItsAfterwordOpensTheNextPost() {
        val articles = ArticleRepository(client)
        // All three calls run before composing, so ArticleContent gets already-loaded parts. A
        // result that is not Success fails the cast right here.
        val (fetched, related, next) = runBlocking {
            Triple(
                (articles.fetch("a1b2c") as ApiResult.Success).value,
                (articles.related("a1b2c") as ApiResult.Success).value,
                (articles.next("a1b2c", ArticleTrail.startingAt("a1b2c")) as ApiResult.Success).value,
            )
        }
        // Fails here, before any UI is built, if the server returned no next post.
        val nextPost = checkNotNull(next.post)
        // Set only by the afterword's first action when a post card is tapped.
        var opened: PostCard? = null

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val host = rememberArticleHost()
            RespawnTheme {
                // Editing and reporting are switched off with null, and every other callback is a
                // no-op. Only the first lambda in afterwordActions records what was opened.
                ArticleContent(
                    load = ArticleLoad.Loaded(ReadableArticle.Online(fetched)),
                    saved = null,
                    environment = { article -> blockEnvironmentOf(article.url, host) { _, _ -> } },
                    onBack = {},
                    onRetry = {},
                    bookmarked = false,
                    onToggleBookmark = {},
                    snackbars = SnackbarHostState(),
                    onShare = {},
                    onOpenOnSite = {},
                    onEdit = null,
                    onReport = null,
                    onOpenFeed = {},
                    onOpenAuthor = {},
                    onOpenCategory = {},
                    onOpenTag = {},
                    onOpenComments = {},
                    part = ArticlePart(null, null, false, null),
                    partActions = ArticlePartActions({}, {}, {}, {}, {}, {}, {}),
                    afterword = ArticleAfterword(AfterwordPart.Loaded(related), AfterwordPart.Loaded(next)),
                    afterwordActions = AfterwordActions({ opened = it }, {}, {}, FixedTestRows(false)),
                    onAfterwordShown = {},
                )
            }
        }
        // Drains pending main-looper work so composition and its effects settle before nodes are
        // queried.
        shadowOf(Looper.getMainLooper()).idle()

        compose.onNodeWithText(fetched.article.title).assertExists()
        // A fragment of the body text shows the blocks rendered, not only the header.
        compose.onNodeWithText("больш", substring = true).assertExists()
        // The next-post card sits below the body in the list, so it is scrolled into view before
        // it can be clicked.
        compose.onNodeWithTag(ARTICLE_LIST_TAG).performScrollToNode(hasTestTag(NEXT_ARTICLE_TAG))
        compose.onNodeWithTag(NEXT_ARTICLE_TAG).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Compares ids of the tapped card and the post returned by next.
        assertEquals(nextPost.id, opened?.id)
    }
}

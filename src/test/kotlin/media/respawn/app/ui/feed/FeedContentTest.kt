/*
 * Renders FeedContent inside a Robolectric ComponentActivity, fed by a FeedRepository over a
 * StandInClient's client, and checks the popular feed, the New tab and opening a post. The
 * repository's state flow is collected into the composable. Tab taps call select, and post taps
 * set a local variable. Each step first waits for the repository to settle on the expected query
 * with entries, then idles the main looper so the composition catches up before the UI is queried.
 * The scope and client are released after each test.
 */
package media.respawn.app.ui.feed

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.R
import media.respawn.app.ui.participation.FixedTestRows
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.comments.LatestCommentsLoad
import media.respawn.shared.feed.FeedApi
import media.respawn.shared.feed.FeedEntry
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.feed.FeedRepository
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

/** Against the API stand-in: the feed shows the popular posts, the New tab switches the feed, a post opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedContentTest {
    /**
     * An empty compose rule is used because the content is set directly on the activity built in
     * the test.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = StandInClient()
    private val client = standIn.client
    /**
     * SupervisorJob keeps one failing child from cancelling the rest, and coroutines launched here
     * run on IO threads rather than on the main looper the test idles by hand.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After
    fun stop() {
        // The scope is cancelled before standIn is closed, so the repository's coroutines are
        // stopped before the client goes away.
        scope.cancel()
        standIn.close()
    }

    /**
     * Blocks for up to 30 seconds for a state with a matching query, no load in progress and at
     * least one entry. It then returns the post of the first Hero or Post entry; firstNotNullOf
     * throws if no entry is of either kind.
     */
    private fun FeedRepository.firstPost(query: FeedQuery): PostCard = runBlocking {
        withTimeout(30_000) {
            state.first { it.query == query && it.loading == null && it.entries.isNotEmpty() }
        }.entries.firstNotNullOf { (it as? FeedEntry.Hero)?.post ?: (it as? FeedEntry.Post)?.post }
    }

    @Test
    fun thePopularFeedShowsAndTheNewTabSwitchesIt() {
        val feed = FeedRepository(FeedApi(client), scope)
        // Loading starts here, before any content is set on the activity.
        feed.start()
        // Set by onOpenPost and read at the end to see which post was opened.
        var opened: PostCard? = null

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val state by feed.state.collectAsState()
            RespawnTheme {
                FeedContent(
                    state = state,
                    categories = emptyList(),
                    listState = rememberLazyListState(),
                    latestComments = LatestCommentsLoad.Loaded(emptyList()),
                    signedIn = false,
                    onSelectQuery = feed::select,
                    onRefresh = feed::refresh,
                    onLoadMore = feed::loadMore,
                    onRetry = feed::retry,
                    onOpenPost = { opened = it },
                    onOpenTest = {},
                    testRows = FixedTestRows(false),
                    onShown = {},
                    onOpenSearch = {},
                    onOpenCategory = {},
                    onOpenComment = {},
                    onRetryLatestComments = {},
                    onSignIn = {},
                )
            }
        }
        // The test waits on the repository, then idles the looper, so the recomposition with the
        // loaded state runs before the title is looked up.
        val popular = feed.firstPost(FeedQuery.default)
        shadowOf(Looper.getMainLooper()).idle()
        compose.onNodeWithText(popular.title).assertExists()

        // The tab label is taken from resources, so the lookup matches whatever text the app
        // shows.
        compose.onNodeWithText(activity.getString(R.string.feed_tab_new)).performClick()
        val newest = feed.firstPost(FeedQuery.New)
        shadowOf(Looper.getMainLooper()).idle()
        compose.onNodeWithText(newest.title).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The opened post is compared by id with the first post of the New feed.
        assertEquals(newest.id, opened?.id)
    }
}

/*
 * Loads comment c2 from StandInClient and opens a CommentsRepository thread on post a1b2c, focused
 * on that comment. It waits for the first loaded state and renders CommentThreadContent from the
 * live state. One CommentVotes instance backs both the focus ticket and the row actions. The test
 * then checks that the parent c1 is shown and that c2 carries the highlighted state description.
 */
package media.respawn.app.ui.comments

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.comments.CommentFocus
import media.respawn.shared.comments.CommentsApi
import media.respawn.shared.comments.CommentsRepository
import media.respawn.shared.comments.CommentsTarget
import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.CommentVoteApi
import media.respawn.shared.participation.CommentVotes
import media.respawn.testing.StandInClient
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Against the API stand-in: a reply opened from a link shows in its thread, highlighted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentThreadContentTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = StandInClient()
    private val client = standIn.client
    /**
     * SupervisorJob keeps one failing child from cancelling the others. The scope is cancelled
     * after each test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val violations = standIn.violations

    @After
    fun stop() {
        // The scope goes first, so thread and vote work stops before the client closes.
        scope.cancel()
        standIn.close()
    }

    @Test
    fun aReplyOpenedFromALinkIsShownInItsThreadHighlighted() {
        val api = CommentsApi(client)
        // Votes use the same client and scope as the thread.
        val votes = CommentVotes(CommentVoteApi(client), violations, MutableStateFlow(false), scope)
        // c2 answers c1 under the post a1b2c.
        val context = (runBlocking { api.comment("c2") } as ApiResult.Success).value
        // The focus pairs the fetched context of c2 with a ticket from votes, so the thread opens
        // around that reply.
        val thread = CommentsRepository(CommentsTarget.Post("a1b2c"), api, votes, scope, CommentFocus(context, votes.ticket()))
        // start only begins loading in scope, so the state has to be awaited next.
        thread.start()
        // Waits up to 30 seconds for a state with a revision above 0 and nothing loading, so the
        // UI is built from a loaded thread.
        runBlocking { withTimeout(30_000) { thread.state.first { it.revision > 0 && it.loading == null } } }
        val part = CommentPartActions(
            votes::comment, votes::vote, votes::react, votes::dismissFailure,
            {}, {}, {}, {}, { true }, {}, {},
        )
        // Paging, reply loading and retry go to the thread. The other thread callbacks are no-ops.
        val actions = CommentThreadActions({}, {}, thread::loadMore, thread::loadReplies, thread::retry, CommentItemActions({}, {}, part))

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // Collecting the state keeps the composition following later thread updates.
            val state by thread.state.collectAsState()
            RespawnTheme {
                CommentThreadContent("Обзор", state, rememberLazyListState(), actions, false, null) {}
            }
        }
        shadowOf(Looper.getMainLooper()).idle()

        // The parent c1 has to be present along with the focused reply.
        compose.onNodeWithTag(commentTag("c1")).assertExists()
        // The highlight is read through the accessibility state description and compared with the
        // app's own string.
        compose.onNodeWithTag(commentTag("c2")).assert(
            SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, activity.getString(R.string.comment_highlighted)),
        )
    }
}

/*
 * Signs in to StandInClient as u1, fetches comment c1, rebuilds it as a plain Comment and lets
 * CommentVotes learn it. Once its vote choice is known, it renders CommentItem and taps the user's
 * own up-vote. It then waits until votes shows no vote and no save in progress, and checks that
 * the server's state no longer holds that user's vote on c1.
 */
package media.respawn.app.ui.comments

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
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
import media.respawn.app.ui.video.rememberVideoHost
import media.respawn.shared.api.models.Comment
import media.respawn.shared.comments.CommentsApi
import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.CommentVoteApi
import media.respawn.shared.participation.CommentVotes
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

/** Against the API stand-in: tapping the vote already cast on a comment takes it back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentVoteTapTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = StandInClient("u1")
    private val client = standIn.client
    /**
     * The server-side record for u1, whose id is used to look up its vote in the server state.
     */
    private val anna = standIn.server.state.users.getValue("u1")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val violations = standIn.violations

    @After
    fun stop() {
        scope.cancel()
        standIn.close()
    }

    @Test
    fun tappingTheCastUpVoteAgainTakesItBack() {
        // Anna voted c1 up in the seed.
        val thread = (runBlocking { CommentsApi(client).comment("c1") } as ApiResult.Success).value.comment
        // Copies the fetched thread comment's fields into a Comment, the type that learn and
        // CommentRow.Item take.
        val comment = with(thread) {
            Comment(id, parentId, state, author, content, attachment, createdAt, editedAt, stats, revision, viewer, repliesCount)
        }
        val votes = CommentVotes(CommentVoteApi(client), violations, MutableStateFlow(true), scope)
        // learn seeds votes with this comment, so the vote already cast is known before any tap.
        votes.learn(listOf(comment), votes.ticket())
        // Blocks until the vote choice for c1 is present, so the tap below acts on a known vote.
        runBlocking { withTimeout(30_000) { votes.comment("c1").first { it?.choice != null } } }

        val part = CommentPartActions(
            votes::comment, votes::vote, votes::react, votes::dismissFailure,
            {}, {}, {}, {}, { true }, {}, {},
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            RespawnTheme {
                CommentItem(CommentRow.Item(comment, 0, false), true, CommentItemActions({}, {}, part), rememberVideoHost(1))
            }
        }
        shadowOf(Looper.getMainLooper()).idle()

        // The button is found by the description used for a vote already cast, so this lookup
        // fails if the cast vote was not shown.
        compose.onNodeWithContentDescription(activity.getString(R.string.vote_up_own)).performClick()

        // Waits for both a cleared vote and saving being false, so the request has finished before
        // the server state is read.
        runBlocking { withTimeout(30_000) { votes.comment("c1").first { it?.choice?.vote == null && it?.saving == false } } }
        // No entry under the user's id means the vote was taken back on the server.
        assertEquals(null, standIn.server.state.comments.getValue("c1").votes[anna.id])
    }
}

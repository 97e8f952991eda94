/*
 * Builds a live test row by collecting the participation's ballot for the test and the signed-in
 * state, so the row recomposes as either changes. Votes, reactions and failure dismissal go back
 * to the participation keyed by the test id.
 */
package media.respawn.app.ui.participation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import media.respawn.shared.api.models.TestCardStats
import media.respawn.shared.participation.Participation

class ParticipationTestRows(
    private val participation: Participation,
    private val onSignIn: () -> Unit,
    private val onOpenComments: (testId: String, testTitle: String) -> Unit,
) : TestRows {
    @Composable
    override fun row(id: String, title: String, stats: TestCardStats): TestRow {
        // Keyed on participation and id so that a new id gets its own ballot flow instead of the
        // one remembered for the previous test.
        val ballot = remember(participation, id) { participation.test(id) }.collectAsState()
        val signedIn = participation.signedIn.collectAsState()
        val actions = remember(this, id) {
            VoteActions(
                onVote = { vote -> participation.voteTest(id, vote) },
                onReact = { reaction -> participation.reactTest(id, reaction) },
                onSignIn = onSignIn,
                onFailureShown = { participation.dismissTestFailure(id) },
            )
        }
        val shown = votesShown(ballot.value, stats.score, stats.reactions, signedIn.value)
        val openComments = remember(this, id, title) { { onOpenComments(id, title) } }
        return TestRow(shown, actions, stats.comments, openComments)
    }
}

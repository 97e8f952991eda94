/*
 * Builds each test row from the card's cached score, reactions and comment count alone, with a
 * fixed choice looked up by test id (none when the id is absent) and actions that ignore their
 * input.
 */
package media.respawn.app.ui.participation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.TestCardStats
import media.respawn.shared.participation.PostChoice

/** Rows with the cached stats and actions that do nothing; [choices] holds a fixed choice per test id. */
class FixedTestRows(private val signedIn: Boolean, private val choices: Map<String, PostChoice> = emptyMap()) : TestRows {
    @Composable
    override fun row(id: String, title: String, stats: TestCardStats): TestRow {
        val shown = VotesShown(stats.score, talliesOf(stats.reactions), choices[id], signedIn)
        // Each no-op is remembered so recompositions hand back the same lambda instances rather
        // than new ones.
        val noop = remember { { _: PostVoteId.Known? -> } }
        val noReact = remember { { _: ReactionId.Pickable? -> } }
        val noSignIn = remember { {} }
        val noDismiss = remember { {} }
        return TestRow(shown, VoteActions(noop, noReact, noSignIn, noDismiss), stats.comments, remember { {} })
    }
}

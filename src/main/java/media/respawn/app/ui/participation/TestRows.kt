package media.respawn.app.ui.participation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import media.respawn.shared.api.models.TestCardStats

/** The vote row every test card carries: live with participation, fixed stats without it, or none
 *  where there is no test. */
interface TestRows {
    /** One test's row. Composable, since the live one remembers its ballot and callbacks by the test id. */
    @Composable
    fun row(id: String, title: String, stats: TestCardStats): TestRow
}

/**
 * Takes a built row, so live and fixed rows draw the same way; the modifier goes straight to
 * CompactParticipation.
 */
@Composable
fun TestParticipationRow(row: TestRow, modifier: Modifier = Modifier) {
    CompactParticipation(row.shown, row.actions, row.comments, row.onOpenComments, modifier)
}

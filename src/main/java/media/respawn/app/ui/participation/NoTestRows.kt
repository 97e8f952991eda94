package media.respawn.app.ui.participation

import androidx.compose.runtime.Composable
import media.respawn.shared.api.models.TestCardStats

/** A list that carries no tests has no row to offer; asking for one is a caller bug, not a state to
 *  draw. */
object NoTestRows : TestRows {
    /**
     * Every call throws IllegalStateException, so a misrouted card fails instead of drawing.
     */
    @Composable
    override fun row(id: String, title: String, stats: TestCardStats): TestRow =
        error("A list without tests was asked for the row of test $id")
}

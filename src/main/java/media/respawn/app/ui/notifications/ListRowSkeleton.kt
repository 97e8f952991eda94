/*
 * Draws a set number of placeholder rows, each a column at least 56 dp tall holding two skeleton
 * bars.
 */
package media.respawn.app.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.app.ui.theme.RespawnSpacing

/** [rows] placeholder list rows: a title line over a shorter supporting line each. */
@Composable
internal fun ListRowSkeleton(rows: Int) {
    // Zero or a negative count draws nothing, because repeat then runs no iterations.
    repeat(rows) {
        // The bars sit vertically centred in each row, with s2 between them and s2 padding above
        // and below.
        Column(
            Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(vertical = RespawnSpacing.s2),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2, Alignment.CenterVertically),
        ) {
            SkeletonLine(Modifier.fillMaxWidth(0.7f), large = true)
            SkeletonLine(Modifier.fillMaxWidth(0.4f))
        }
    }
}

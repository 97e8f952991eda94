/*
 * Holds one reusable composable lambda that draws a loading placeholder for a profile card. It
 * shows a row with a large circular block beside three lines of differing widths, then a
 * full-width line, a 70% line and a rounded 64 dp block. It keeps no state, so one instance serves
 * every call.
 */
package media.respawn.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.app.ui.theme.RespawnSpacing

// ---------------------------------------------------------------------------
// Skeleton — a structural placeholder echoing the identity card's shape.
// ---------------------------------------------------------------------------

object `ComposableSingletons$ProfileComponentsKt` {
    /**
     * The ColumnScope receiver means it must be invoked inside a caller's Column, which stacks the
     * four top-level children vertically; the 14 dp top padding on the first full-width line
     * separates them from the row.
     */
    internal val `lambda$971350885`: @Composable ColumnScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Sized from AvatarSize.Large and clipped to CircleShape, so it takes the avatar's
            // footprint.
            SkeletonBlock(Modifier.size(AvatarSize.Large.size), CircleShape)
            Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
                // Only this first line passes true to SkeletonLine; the other two use its default.
                SkeletonLine(Modifier.width(180.dp), true)
                SkeletonLine(Modifier.width(120.dp))
                SkeletonLine(Modifier.width(140.dp))
            }
        }
        SkeletonLine(Modifier.fillMaxWidth().padding(top = 14.dp))
        SkeletonLine(Modifier.fillMaxWidth(0.7f))
        SkeletonBlock(
            Modifier.fillMaxWidth()
                .height(64.dp)
                .padding(top = RespawnSpacing.s2),
            MaterialTheme.shapes.medium,
        )
    }
}

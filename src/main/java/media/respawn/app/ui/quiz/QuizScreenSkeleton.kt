/*
 * Draws a static loading placeholder for the quiz screen from shared skeleton pieces, with no
 * state or parameters. The block and the column are emitted as siblings, so the caller's container
 * decides how they stack.
 */
package media.respawn.app.ui.quiz

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.app.ui.theme.RespawnSpacing

/**
 * Placeholder layout for the quiz screen: a 16/9 media block above a
 * column of text lines.
 */
@Composable
internal fun QuizScreenSkeleton() {
    // Width fills the parent and height follows from the 16:9 ratio.
    SkeletonBlock(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .padding(bottom = RespawnSpacing.s3),
        shape = MaterialTheme.shapes.large,
    )
    // Lines sit s2 apart and align to the start edge.
    Column(
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        horizontalAlignment = Alignment.Start,
    ) {
        // Short fixed-width line ahead of the full-width ones.
        SkeletonLine(Modifier.width(140.dp))
        // This line and the next pass true to SkeletonLine, unlike the rest.
        SkeletonLine(Modifier.fillMaxWidth(), true)
        SkeletonLine(Modifier.fillMaxWidth(0.7f), true)
        // Extra top padding widens the gap beyond the column spacing, splitting the lines into two
        // groups.
        SkeletonLine(
            Modifier
                .fillMaxWidth()
                .padding(top = RespawnSpacing.s2),
        )
        SkeletonLine(Modifier.fillMaxWidth())
        // Half-width last line closes the second group.
        SkeletonLine(Modifier.fillMaxWidth(0.5f))
    }
}

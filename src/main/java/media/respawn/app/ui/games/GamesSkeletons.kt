package media.respawn.app.ui.games

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/** A home section still loading: its placeholders under one shared shimmer. */
@Composable
fun HomeSectionSkeleton(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    SkeletonContainer(
        contentDescription = stringResource(R.string.game_catalog_loading),
        modifier = modifier.padding(vertical = RespawnSpacing.s3),
        content = content,
    )
}

/** A placeholder for a shelf of game tiles: three 16:9 tiles side by side. */
@Composable
fun ShelfSkeleton(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = RespawnSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        repeat(3) {
            SkeletonBlock(
                modifier = Modifier
                    .width(160.dp)
                    .aspectRatio(16f / 9f),
            )
        }
    }
}

/**
 * A placeholder for a catalogue [GameRow]; every row but the [last] ends with the divider that
 * joins it to the next.
 */
@Composable
fun GameTileRowSkeleton(
    last: Boolean,
    modifier: Modifier = Modifier,
) {
    GameRowSkeleton(modifier = modifier)
    if (!last) {
        HorizontalDivider(color = RespawnTheme.colors.divider, thickness = 1.dp)
    }
}

/** The price history card while it loads: its title line and the chart's area. */
@Composable
internal fun ColumnScope.loadingSkeletonContent() {
    SkeletonLine(Modifier.fillMaxWidth(0.4f))
    SkeletonBlock(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp),
    )
}

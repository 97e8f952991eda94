/*
 * Draws static loading placeholders for a feed. SkeletonBlock paints a filled shape in the theme's
 * skeleton color, and SkeletonLine turns it into a text-height bar. The post and comment skeletons
 * arrange those pieces into the shape of the real content. SkeletonContainer stacks skeletons in a
 * spaced column and gives the group an accessibility description and a loading state. Nothing here
 * holds state or animates, and every piece takes its size from modifiers.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * The Box has no content, so it has no size of its own and can measure to zero unless the caller's
 * modifier sizes it. The background comes after the caller's modifier, so padding passed in insets
 * the painted area. Every block carries the same test tag.
 */
@Composable
fun SkeletonBlock(
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.small
) {
    Box(
        modifier = modifier
            .background(RespawnTheme.skeletonColors.container, shape)
            .testTag("RespawnSkeletonBlock")
    )
}

@Composable
fun SkeletonLine(
    modifier: Modifier = Modifier,
    compact: Boolean = false
) {
    // Compose keeps the first height in a modifier chain, so a height the caller already set wins
    // over the 12dp or 16dp added here.
    SkeletonBlock(
        modifier = modifier.height(if (compact) 12.dp else 16.dp),
        shape = MaterialTheme.shapes.extraSmall
    )
}

/** Agrupa placeholders skeleton bajo una descripción de accesibilidad. */
@Composable
fun SkeletonContainer(
    contentDescription: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The semantics sit on the outer Row, so the description covers the whole placeholder group.
    Row(
        verticalAlignment = Alignment.Top,
        modifier = modifier.semantics {
            this.contentDescription = contentDescription
            stateDescription = "Loading"
        }
    ) {
        // Each child the caller emits is separated by S3.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.S3)
        ) { content() }
    }
}

@Composable
fun PostCardSkeleton(modifier: Modifier = Modifier) {
    // Delegates to the private skeletonColumn layout, wrapped so the caller's modifier applies.
    Box(modifier) { skeletonColumn() } }

@Composable
fun PostRowSkeleton(modifier: Modifier = Modifier) {
    Box(modifier) { skeletonRow() } }

@Composable
fun CommentSkeleton(modifier: Modifier = Modifier) {
    // This sets only a state description, with no content description.
    Row(
        modifier = modifier.semantics { stateDescription = "Loading comment" },
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.S3),
        verticalAlignment = Alignment.Top
    ) {
        // A 32dp circle stands in for an avatar.
        SkeletonBlock(Modifier.size(32.dp), CircleShape)
        // Weight 1f gives the column the width left after the avatar and spacing, and the line
        // fractions below are taken of that width.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.S2)
        ) {
            SkeletonLine(Modifier.width(92.dp).height(12.dp), true)
            SkeletonLine(Modifier.fillMaxWidth(0.86f), true)
            SkeletonLine(Modifier.fillMaxWidth(0.58f), true)
        }
    }
}

@Preview(showBackground = true)
@Composable private fun LoadingFeedPreview() = PreviewSurface { SkeletonContainer(
        stringResource(R.string.loading_feed)
    ) {
        PostCardSkeleton()
        PostRowSkeleton()
        CommentSkeleton()
    } }

/**
 * With the aspect ratio, the width sets the height: a 320dp-wide card gets a 180dp-tall image
 * block.
 */
private val skeletonColumn: @Composable () -> Unit = { Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SkeletonBlock(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
        )
        // SkeletonLine adds 16dp, but the earlier 18.dp comes first and wins.
        SkeletonLine(Modifier
            .width(72.dp)
            .height(18.dp))
        SkeletonLine(Modifier.fillMaxWidth(0.92f), compact = true)
        SkeletonLine(Modifier.fillMaxWidth(0.64f), compact = true)
        // This line is not compact, so it is 16dp tall.
        SkeletonLine(Modifier.fillMaxWidth(0.48f))
    } }

/**
 * The text column and a fixed thumbnail sit side by side, aligned to the top.
 */
private val skeletonRow: @Composable () -> Unit = { Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.S3),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.S2)
        ) {
            // 18dp overrides SkeletonLine's 16dp, as in the card layout.
            SkeletonLine(Modifier
                .width(64.dp)
                .height(18.dp))
            SkeletonLine(Modifier.fillMaxWidth(), compact = true)
            SkeletonLine(Modifier.fillMaxWidth(0.7f), compact = true)
            SkeletonLine(Modifier.fillMaxWidth(0.5f))
        }
        // The thumbnail has a fixed 96x72dp size, so on narrow screens only the weighted text
        // column shrinks.
        SkeletonBlock(Modifier.size(width = 96.dp, height = 72.dp))
    } }

package media.respawn.app.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified

import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/** Ease-in-out curve for the shimmer sweep. */
private val ShimmerEasing = CubicBezierEasing(0.42f, 0.00f, 0.58f, 1.00f)

/**
 * This is the time for one -1 to 1 pass, meaning one full crossing from off the left edge to off
 * the right edge.
 */
private const val SHIMMER_MS = 1500

/**
 * The highlight is partly transparent, so the `contrast` block colour still shows through at the
 * peak of the sweep.
 */
private const val SHIMMER_ALPHA = 0.6f

/**
 * Shared shimmer ticker for the whole [SkeletonContainer]: one infinite
 * transition drives every placeholder inside, so they all stay in phase.
 * The [Float] sweeps `-1f..1f`, moving a translucent `card` highlight across
 * the `contrast` block colour.
 * `null` outside a container and when reduced motion is on: the placeholders
 * simply stay solid.
 */
private val LocalShimmer = staticCompositionLocalOf<State<Float>?> { null }

/**
 * Containment for loading placeholders. Provides one shared shimmer so every
 * block inside sweeps in phase, and stacks the content in a column.
 * Placeholders used outside a container stay static. The description is
 * announced once and the placeholders are hidden from assistive tech via
 * [clearAndSetSemantics], marked as an indeterminate progress indicator.
 */
@Composable
fun SkeletonContainer(
    contentDescription: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val reduceMotion = rememberReducedMotion()
    val sweep =
        if (reduceMotion) {
            null
        } else {
            rememberInfiniteTransition(label = "skeleton").animateFloat(
                initialValue = -1f,
                targetValue = 1f,
                animationSpec =
                    infiniteRepeatable(
                        animation = tween(durationMillis = SHIMMER_MS, easing = ShimmerEasing),
                        repeatMode = RepeatMode.Restart,
                    ),
                label = "shimmer",
            )
        }
    // A static local fits because the provided State object stays the same from frame to frame.
    // Only its value changes, and that value is read in the draw phase. Toggling reduced motion
    // swaps it to or from null, which recomposes everything inside.
    CompositionLocalProvider(LocalShimmer provides sweep) {
        Column(
            modifier =
                modifier.clearAndSetSemantics {
                    this.contentDescription = contentDescription
                    progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate
                },
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        ) {
            content()
        }
    }
}

/**
 * A skeleton placeholder block: a solid `contrast` sheet clipped to [shape].
 * Inside a [SkeletonContainer] it paints the container's shared sweep; on its
 * own it is a static solid block. Size it via [modifier].
 */
@Composable
fun SkeletonBlock(
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.small,
) {
    val block = RespawnTheme.colors.contrast
    val highlight =
        RespawnTheme.colors.card.copy(alpha = SHIMMER_ALPHA)
    // Only the State holder is read here, not its value. `sweep.value` is read inside
    // `drawBehind`, so each animation frame only redraws the block and never recomposes it.
    val sweep = LocalShimmer.current
    Box(
        modifier =
            modifier
                .clip(shape)
                .drawBehind {
                    // The solid base is always drawn first, and the highlight is layered over it.
                    // When `sweep` is null, this fill is all that appears.
                    drawRect(color = block)
                    if (sweep != null) {
                        // The gradient is one block width wide and starts at `travel`. For a 200px
                        // block, -1 places it at -200..0 and 1 places it at 200..400, both fully
                        // outside the clip. At 0 it spans 0..200 with the highlight peak at 100.
                        // Restart therefore jumps between two invisible positions, with no visible
                        // snap.
                        val travel = sweep.value * size.width
                        drawRect(
                            brush =
                                Brush.horizontalGradient(
                                    colorStops =
                                        *arrayOf(
                                            0f to Color.Transparent,
                                            0.5f to highlight,
                                            1f to Color.Transparent,
                                        ),
                                    startX = travel,
                                    endX = travel + size.width,
                                ),
                        )
                    }
                },
    )
}

/**
 * A skeleton text line: a [SkeletonBlock] with the theme's extra-small corner.
 * [large] uses the taller bold-name height. Width is the caller's
 * `Modifier.fillMaxWidth(...)` so a stack of lines reads as ragged text.
 */
@Composable
fun SkeletonLine(
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    SkeletonBlock(
        modifier = modifier.height(if (large) 16.dp else 12.dp),
        shape = MaterialTheme.shapes.extraSmall,
    )
}

/**
 * A loading placeholder shaped like a board [PostCard]: the shared `card` +
 * `divider` 1px containment, author avatar + name, two bold-title lines, and a
 * body line. Wrap lists of these in a [SkeletonContainer] so the placeholders
 * announce and shimmer in phase.
 */
@Composable
fun PostCardSkeleton(modifier: Modifier = Modifier) {
    SkeletonCard(modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                SkeletonBlock(modifier = Modifier.size(24.dp), shape = CircleShape)
                SkeletonLine(Modifier.fillMaxWidth(0.3f))
            }
            SkeletonLine(Modifier.fillMaxWidth(0.9f), large = true)
            SkeletonLine(Modifier.fillMaxWidth(0.7f), large = true)
            SkeletonLine(Modifier.fillMaxWidth(0.5f))
        }
    }
}

/**
 * A loading placeholder shaped like a [PostRow]: wide title line, meta line.
 * Wrap lists of these in a [SkeletonContainer].
 */
@Composable
fun PostRowSkeleton(modifier: Modifier = Modifier) {
    SkeletonCard(modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            SkeletonLine(Modifier.fillMaxWidth(0.8f), large = true)
            SkeletonLine(Modifier.fillMaxWidth(0.4f))
        }
    }
}

/**
 * A loading placeholder shaped like a [CommentItem]: avatar plus a short
 * body. Wrap loading comment lists in a [SkeletonContainer].
 */
@Composable
fun CommentSkeleton(modifier: Modifier = Modifier) {
    // Top alignment keeps the avatar level with the first line instead of centred on the
    // three-line stack.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        SkeletonBlock(modifier = Modifier.size(28.dp), shape = CircleShape)
        // Because of the weight, the lines' width fractions apply to the space left after the 28dp
        // avatar and the 10dp gap, not to the whole row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            SkeletonLine(Modifier.fillMaxWidth(0.4f))
            SkeletonLine(Modifier.fillMaxWidth(0.9f))
            SkeletonLine(Modifier.fillMaxWidth(0.6f))
        }
    }
}

/** Shared card shell for the two post skeletons: 1px `divider` on `card`. */
@Composable
private fun SkeletonCard(
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    val shape = MaterialTheme.shapes.medium
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .background(RespawnTheme.colors.card, shape)
                .border(width = 1.dp, color = RespawnTheme.colors.divider, shape = shape)
                .padding(RespawnSpacing.s3),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

/**
 * [count] placeholder blocks stacked in the caller's column, each full width in [shape]. [height]
 * sets each block's height; when it is unspecified the caller sizes the block through [modifier].
 */
@Composable
fun Skeleton(
    modifier: Modifier = Modifier,
    height: Dp = Dp.Unspecified,
    count: Int = 1,
    shape: Shape = MaterialTheme.shapes.medium,
) {
    repeat(count) {
        SkeletonBlock(
            modifier = modifier.fillMaxWidth().then(if (height.isSpecified) Modifier.height(height) else Modifier),
            shape = shape,
        )
    }
}

/**
 * Skeleton text lines, one per entry of [widths] (each a fraction of the available width), all
 * [lineHeight] tall with the extra-small corner, [RespawnSpacing.s2] apart.
 */
@Composable
fun SkeletonLines(
    widths: List<Float>,
    modifier: Modifier = Modifier,
    lineHeight: Dp = 12.dp,
) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        widths.forEach { width ->
            SkeletonBlock(
                modifier = Modifier.fillMaxWidth(width).height(lineHeight),
                shape = MaterialTheme.shapes.extraSmall,
            )
        }
    }
}

/**
 * Each further [index] starts the sweep this share of a pass later, so a stack of rows shimmers
 * top to bottom in a wave.
 */
private const val STAGGER = 0.08f

/**
 * Paints this element as a skeleton block: the solid `contrast` colour, and, when [animated] and
 * inside a [SkeletonContainer] (which has no sweep under reduced motion), the container's sweep
 * delayed by [index] steps of [STAGGER].
 */
fun Modifier.shimmerStaggered(animated: Boolean, index: Int): Modifier = composed {
    val block = RespawnTheme.colors.contrast
    val highlight = RespawnTheme.colors.card.copy(alpha = SHIMMER_ALPHA)
    val sweep = if (animated) LocalShimmer.current else null
    drawBehind {
        drawRect(color = block)
        if (sweep != null) {
            // The sweep's -1..1 pass as a 0..1 phase, delayed by the row's stagger and wrapped, then
            // back to -1..1. The wrap happens at the pass's ends, where the gradient is outside the block.
            val phase = ((sweep.value + 1f) / 2f - index * STAGGER).mod(1f)
            val travel = (phase * 2f - 1f) * size.width
            drawRect(
                brush =
                    Brush.horizontalGradient(
                        colorStops =
                            *arrayOf(
                                0f to Color.Transparent,
                                0.5f to highlight,
                                1f to Color.Transparent,
                            ),
                        startX = travel,
                        endX = travel + size.width,
                    ),
            )
        }
    }
}

@ComponentPreviews
@Composable
private fun SkeletonsPreview() {
    PreviewSurface {
        SkeletonContainer(contentDescription = "Loading") {
            SkeletonBlock(Modifier.fillMaxWidth().height(16.dp))
            SkeletonLine(Modifier.fillMaxWidth(0.4f), large = true)
            SkeletonLine(Modifier.fillMaxWidth(0.9f))
            SkeletonLine(Modifier.fillMaxWidth(0.6f))
            PostCardSkeleton()
            PostRowSkeleton()
            CommentSkeleton()
        }
    }
}

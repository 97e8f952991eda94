package media.respawn.app.ui.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints

/**
 * Lays out the three content groups of [PostMeta]: the main line, the counters and the zero-size
 * semantics node. Counters that do not fit beside the main line are left out; the main line takes
 * the width that remains after the kept counters.
 */
internal object PostMetaMeasurePolicy : MultiContentMeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<List<Measurable>>,
        constraints: Constraints,
    ): MeasureResult {
        // Requires exactly the three groups PostMeta supplies; fewer would throw here.
        val (mainMeasurables, counterMeasurables, semanticsMeasurables) = measurables
        val gapPx = MetaGap.roundToPx()
        // Counters measure at their own width, free of the parent's minimums.
        val freeConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val counterPlaceables = counterMeasurables.map { it.measure(freeConstraints) }
        val mainMeasurable = mainMeasurables.single()
        // With unbounded width every counter fits, so none is dropped.
        val fitting = if (!constraints.hasBoundedWidth) {
            counterPlaceables.size
        } else {
            // The main line's full, unellipsized width at the available height is what the
            // counters are weighed against.
            val keptWidth = mainMeasurable.maxIntrinsicWidth(constraints.maxHeight)
            visibleCounterCount(
                constraints.maxWidth,
                keptWidth,
                counterPlaceables.map { it.width },
                gapPx,
            )
        }
        // take keeps a prefix, so the trailing counters are the ones dropped.
        val visibleCounters = counterPlaceables.take(fitting)
        // Each kept counter reserves its width plus one leading gap. For example, counters of 30
        // and 40 px with an 8 px gap reserve 86 px.
        val reservedWidth = visibleCounters.sumOf { it.width + gapPx }
        val mainPlaceable = mainMeasurable.measure(
            if (!constraints.hasBoundedWidth) {
                freeConstraints
            } else {
                // Clamped at zero so that counters wider than the space never yield a negative max
                // width. For example, 300 − 86 leaves 214 px for the main line.
                freeConstraints.copy(maxWidth = (constraints.maxWidth - reservedWidth).coerceAtLeast(0))
            },
        )
        // Fixed 0×0 so the semantics node never adds to the measured size.
        val semanticsPlaceables = semanticsMeasurables.map { it.measure(Constraints.fixed(0, 0)) }
        val counterHeight = visibleCounters.maxOfOrNull { it.height } ?: 0
        val contentHeight = maxOf(mainPlaceable.height, counterHeight)
        return layout(
            width = (mainPlaceable.width + reservedWidth).coerceIn(constraints.minWidth, constraints.maxWidth),
            height = contentHeight,
        ) {
            // Each child is centered vertically. For example, content 20 px tall with a 16 px main
            // line gives y = 2.
            mainPlaceable.placeRelative(0, (contentHeight - mainPlaceable.height) / 2)
            var start = mainPlaceable.width
            visibleCounters.forEach { placeable ->
                start += gapPx
                placeable.placeRelative(start, (contentHeight - placeable.height) / 2)
                start += placeable.width
            }
            semanticsPlaceables.forEach { semantics -> semantics.placeRelative(start, 0) }
        }
    }
}

/*
 * Builds the search screen's four stroke-only vector icons. Each icon is created once, on first
 * access, through a lazy delegate. Every icon is 24 by 24 dp drawn over a 24-unit viewport, so one
 * path unit equals one dp.
 */
package media.respawn.app.ui.search

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

// Lucide-style icons: 24x24 viewport, 2px black strokes with round caps and joins.

object SearchIcons {
    /**
     * The circle is drawn as two half-circle arcs because an SVG arc whose start and end points
     * coincide draws nothing.
     */
    val Search by lazy { lucide("Search", "M3 11a8 8 0 1 0 16 0a8 8 0 1 0 -16 0", "m21 21-4.3-4.3") }
    val Clock by lazy { lucide("Clock", "M2 12a10 10 0 1 0 20 0a10 10 0 1 0 -20 0", "M12 6L12 12L16 14") }
    val Hash by lazy { lucide("Hash", "M4 9L20 9", "M4 15L20 15", "M10 3L8 21", "M16 3L14 21") }
    val Clear by lazy { lucide("Clear", "M2 12a10 10 0 1 0 20 0a10 10 0 1 0 -20 0", "m15 9-6 6", "m9 9 6 6") }

    private fun lucide(name: String, vararg pathData: String): ImageVector =
        ImageVector.Builder(
            name = name, defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f,
        ).apply {
            // Each string becomes its own path, in argument order, with the same stroke settings
            // and no fill.
            pathData.forEach { d ->
                addPath(
                    pathData = addPathNodes(d),
                    stroke = SolidColor(Color.Black),
                    strokeLineWidth = 2f,
                    strokeLineCap = StrokeCap.Round,
                    strokeLineJoin = StrokeJoin.Round,
                )
            }
        }.build()
}

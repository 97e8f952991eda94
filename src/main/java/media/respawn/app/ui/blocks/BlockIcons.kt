package media.respawn.app.ui.blocks

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Icons the stock Material set lacks. Lucide — one 24dp stroked design language.
 */
internal object BlockIcons {

    /** Lucide `ban` — a circle crossed from corner to corner. */
    val ban: ImageVector by lazy {
        // Two arcs draw a full radius-10 circle around (12,12), and one stroke runs from (4.9,4.9)
        // to (19.1,19.1).
        lucide(
            "Ban",
            "M2 12a10 10 0 1 0 20 0a10 10 0 1 0 -20 0",
            "m4.9 4.9 14.2 14.2",
        )
    }

    /** Lucide `user-x` — the person icon with a small X. */
    val userX: ImageVector by lazy {
        // The head is a radius-4 circle around (9,7). The X is two 5-unit diagonals between x=17
        // and x=22.
        lucide(
            "UserX",
            "M16 21v-2a4 4 0 0 0-4-4H6a4 4 0 0 0-4 4v2",
            "M5 7a4 4 0 1 0 8 0a4 4 0 1 0 -8 0",
            "M17 8l5 5",
            "M22 8l-5 5",
        )
    }

    /** Builds a stroked 24dp vector from `d` paths. */
    private fun lucide(name: String, vararg pathData: String): ImageVector {
        // A 24-unit viewport at 24dp makes one path unit equal 1dp at the default size.
        val builder = ImageVector.Builder(
            name = name,
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        // Each string becomes its own stroked path with no fill.
        pathData.forEach { d ->
            builder.addPath(
                pathData = addPathNodes(d),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 2f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        return builder.build()
    }
}

package media.respawn.app.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A placeholder icon: one solid shape centred on a 24-unit viewport. The shape is a regular polygon
 * of [points] corners on a circle of [radius] units, or a star of [points] tips when [inner] (the
 * inner radius as a share of [radius]) is below 1. The first corner sits [angle] degrees clockwise
 * from pointing right, and [xScale]/[yScale] stretch the shape about the centre. The fill is black,
 * so an `Icon` tint recolours it.
 */
internal fun solidIcon(
    name: String,
    points: Int,
    angle: Float = -90f,
    inner: Float = 1f,
    radius: Float = 10f,
    xScale: Float = 1f,
    yScale: Float = 1f,
): ImageVector {
    val star = inner < 1f
    val corners = if (star) points * 2 else points
    return ImageVector.Builder(
        name = name, defaultWidth = 24.dp, defaultHeight = 24.dp,
        viewportWidth = 24f, viewportHeight = 24f,
    ).addPath(
        pathData = PathData {
            for (i in 0 until corners) {
                val r = if (star && i % 2 == 1) radius * inner else radius
                val a = (angle + 360f * i / corners) * PI / 180.0
                val x = 12f + (r * cos(a)).toFloat() * xScale
                val y = 12f + (r * sin(a)).toFloat() * yScale
                if (i == 0) moveTo(x, y) else lineTo(x, y)
            }
            close()
        },
        fill = SolidColor(Color.Black),
    ).build()
}

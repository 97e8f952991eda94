/*
 * Builds stroke-only vector icons. `lucide` sets a 24 by 24 viewport at a 24 dp default size, so
 * one path unit equals one dp at default size. It then adds one stroked path per string. `JvmName`
 * fixes the Java-facing class name that holds this top-level function.
 */
@file:JvmName("FormatIconsKt")

package media.respawn.app.ui.editor.text

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/** Lucide-style stroke icon (24dp grid, stroke 2, round caps/joins), one black-stroked path
 *  per SVG `d` string in [pathData]. */
fun lucide(name: String, vararg pathData: String): ImageVector = ImageVector.Builder(
    name = name,
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).apply {
    // Each string is parsed on its own and drawn in argument order, with no fill. An empty
    // `pathData` yields a blank icon.
    for (data in pathData) {
        addPath(
            pathData = addPathNodes(data),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }
}.build()

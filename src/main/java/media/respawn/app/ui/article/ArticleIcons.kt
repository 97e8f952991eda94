/*
 * Builds the article's outline icons as vector images: lucide parses each path string into its own
 * stroked path on a shared 24 by 24 viewport.
 */
package media.respawn.app.ui.article

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Outline icons for the article's controls, built from Lucide-style stroked paths on a
 * 24-unit viewport.
 */
internal object ArticleIcons {
    /**
     * Lazy, so the vector is built on first access and the same instance is reused afterwards.
     */
    val Poll: ImageVector by lazy {
        lucide(
            name = "Poll",
            "M3 3v18h18",
            "M7 16h8",
            "M7 11h12",
            "M7 6h3",
        )
    }

    private fun lucide(name: String, vararg pathData: String): ImageVector =
        ImageVector.Builder(
            name = name,
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Paths are added in argument order, so later strings draw over earlier ones, and with
            // no fill set only the 2-unit rounded stroke is drawn.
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
}

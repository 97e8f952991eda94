package media.respawn.app.ui.games

import androidx.compose.ui.graphics.vector.ImageVector
import media.respawn.app.ui.icons.solidIcon

/** Icons of the games screens: placeholders of one solid shape each, built on first access. */
object GameIcons {
    val filter: ImageVector by lazy { solidIcon("filter", 3, angle = 90f, radius = 9f) }
    val info: ImageVector by lazy { solidIcon("info", 6, angle = 30f, radius = 8f) }
    val language: ImageVector by lazy { solidIcon("language", 12, inner = 0.7f) }
    val monitor: ImageVector by lazy { solidIcon("monitor", 4, angle = 45f, radius = 9f, yScale = 0.8f) }
    val sort: ImageVector by lazy { solidIcon("sort", 4, radius = 7f, yScale = 1.4f) }
    val sparkles: ImageVector by lazy { solidIcon("sparkles", 4, inner = 0.35f) }
}

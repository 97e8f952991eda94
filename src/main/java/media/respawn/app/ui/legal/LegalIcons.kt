package media.respawn.app.ui.legal

import androidx.compose.ui.graphics.vector.ImageVector
import media.respawn.app.ui.icons.solidIcon

/** Icons of the legal documents screen: a placeholder of one solid shape, built on first access. */
object LegalIcons {
    val file: ImageVector by lazy { solidIcon("file", 4, angle = 45f, radius = 8f, yScale = 1.3f) }
}

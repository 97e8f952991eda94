package media.respawn.app.ui.notifications

import androidx.compose.ui.graphics.vector.ImageVector
import media.respawn.app.ui.icons.solidIcon

/** Icons of the notification screens: placeholders of one solid shape each, built on first access. */
object NotificationIcons {
    val settings: ImageVector by lazy { solidIcon("settings", 10, inner = 0.75f) }
    val telegram: ImageVector by lazy { solidIcon("telegram", 3, angle = -20f, inner = 0.6f) }
}

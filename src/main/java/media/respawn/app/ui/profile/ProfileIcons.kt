package media.respawn.app.ui.profile

import androidx.compose.ui.graphics.vector.ImageVector
import media.respawn.app.ui.icons.solidIcon

/** Icons of the profile screens: placeholders of one solid shape each, built on first access. */
object ProfileIcons {
    val camera: ImageVector by lazy { solidIcon("camera", 6, angle = 0f, yScale = 0.7f) }
    val inbox: ImageVector by lazy { solidIcon("inbox", 4, angle = 45f, yScale = 0.6f) }
    val pin: ImageVector by lazy { solidIcon("pin", 5, angle = 90f, inner = 0.5f) }
}

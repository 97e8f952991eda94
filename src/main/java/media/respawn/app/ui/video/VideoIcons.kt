package media.respawn.app.ui.video

import androidx.compose.ui.graphics.vector.ImageVector
import media.respawn.app.ui.icons.solidIcon

/**
 * Icons of the video player: placeholders of one solid shape each, built on first access. Sound on
 * and sound off are told apart by shape.
 */
object VideoIcons {
    val soundOff: ImageVector by lazy { solidIcon("soundOff", 4, angle = 45f, inner = 0.3f) }
    val soundOn: ImageVector by lazy { solidIcon("soundOn", 8, angle = 0f, inner = 0.7f) }
}

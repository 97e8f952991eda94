package media.respawn.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * The filled (container), foreground (content), and optional outline (border) hues for a button.
 */
data class ButtonColors(
    val container: Color,
    val content: Color,
    val border: Color? = null,
)

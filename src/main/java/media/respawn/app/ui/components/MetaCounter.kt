package media.respawn.app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One counter of the meta row: an icon glyph or, for reactions, an emoji string,
 * its value, and its own tint.
 */
internal data class MetaCounter(
    val icon: ImageVector?,
    val value: Int,
    val tint: Color,
    val emoji: String? = null,
)

package media.respawn.app.ui.article.blocks

import androidx.compose.ui.graphics.Color

/**
 * Colors for inline styles: links, code background, strikethrough and text.
 */
data class InlineColors(
  val link: Color,
  val codeBackground: Color,
  val strike: Color,
  val text: Color,
)

package media.respawn.app.ui.editor.common

import androidx.compose.ui.graphics.vector.ImageVector

/** How a [SaveStatus] reads: its words, the glyph beside them, and which way they shade. */
internal class StatusLook(
  internal val text: String,
  internal val icon: ImageVector?,
  internal val tone: StatusTone,
)

package media.respawn.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/** A segment choice: a short [label] and an optional [icon]. */
data class SegmentOption(val label: String, val icon: ImageVector? = null)

package media.respawn.app.ui.feed

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The width a post row's cover is drawn at, and requested at from the image service: the feed's
 * rows and the other lists of post rows (search, profiles) share it.
 */
val rowCoverWidth: Dp = 96.dp

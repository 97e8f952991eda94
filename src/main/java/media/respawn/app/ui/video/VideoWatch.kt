package media.respawn.app.ui.video

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntSize

/** One clip's visibility state. */
class VideoWatch(
    /** The page's player. */
    val host: VideoHost,
) {
    /** The clip's size; zero to start with. */
    var window: IntSize = IntSize.Zero

    /** Whether the clip counts as on screen; see [playableIn]. */
    var onScreen by mutableStateOf(false)
}

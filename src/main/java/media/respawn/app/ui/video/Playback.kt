package media.respawn.app.ui.video

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.exoplayer.ExoPlayer

/** Everything a live playback carries: its identity, its player, and Compose-visible state. */
@Stable
class Playback(
    val spec: VideoSpec,
    val player: ExoPlayer,
) {
    /**
     * Compose state, so composables reading these flags recompose when they change.
     */
    var playing by mutableStateOf(false)
    var rendered by mutableStateOf(false)
    var ended by mutableStateOf(false)

    /** Aspect ratio of the video; null until set. */
    var aspect by mutableStateOf<Float?>(null)
}

package media.respawn.app.ui.video

/** Everything about a video that, if it changes, means a new player. */
data class VideoSpec(
    val url: String,
    val sound: Boolean,
    val loop: Boolean,
)

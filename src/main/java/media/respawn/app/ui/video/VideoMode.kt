package media.respawn.app.ui.video

/** How a video is presented. */
sealed interface VideoMode {
    /** A video that loops without sound, and plays by itself when [autoplay]. */
    data class Loop(val autoplay: Boolean) : VideoMode

    /** A single frame, shown while offline. */
    data object Frame : VideoMode

    /** A video played with its sound. */
    data object WithSound : VideoMode
}

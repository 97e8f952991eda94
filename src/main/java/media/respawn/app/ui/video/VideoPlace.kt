package media.respawn.app.ui.video

/**
 * Where a video sits on the screen, and therefore whether it may play with
 * sound at all.
 */
enum class VideoPlace {
    /** A cover video. */
    Cover,

    /** A video inside the page, played with sound when it has audio. */
    Body,
}

@file:JvmName("VideoModeKt")

package media.respawn.app.ui.video

import media.respawn.shared.api.models.MediaVideo

/**
 * Decides how a video is presented.
 *
 * @param offline there is no connection.
 * @param dataSaver the data saver is on.
 * @param motionReduced the user asked for reduced motion.
 */
internal fun videoModeOf(
    video: MediaVideo,
    place: VideoPlace,
    offline: Boolean,
    dataSaver: Boolean,
    motionReduced: Boolean,
): VideoMode = when {
    // Offline wins over everything, so even a body video with audio shows a frame.
    offline -> VideoMode.Frame
    // Cover videos never get sound, even when they have audio.
    video.hasAudio && place == VideoPlace.Body -> VideoMode.WithSound
    else -> VideoMode.Loop(autoplay = !dataSaver && !motionReduced)
}

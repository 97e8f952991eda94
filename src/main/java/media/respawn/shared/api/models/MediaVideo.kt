/*
 * Serializable video record holding its URL, width, height, millisecond duration and an audio
 * flag.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MediaVideo(
    val url: String,
    val width: Int,
    val height: Int,
    val durationMs: Int,
    val hasAudio: Boolean
)

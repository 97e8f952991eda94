/*
 * Identifies a video by platform, id and optional subtype, with data-class value equality.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

@Serializable
data class VideoKey(
    val platform: String,
    val videoId: String,
    val subtype: String?
)

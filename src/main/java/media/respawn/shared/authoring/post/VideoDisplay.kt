/*
 * Serializable holder for an optional, nullable video preview URL.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

@Serializable
data class VideoDisplay(
  val previewUrl: String?,
)

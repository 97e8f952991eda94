/*
 * Serializable record placing a FeedTestCard on a surface at a position.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedTestSlot(
  val test: FeedTestCard,
  val surface: String,
  val position: Int,
  val afterIndex: Int,
)

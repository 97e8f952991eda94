/*
 * Serializable page of PostCards, where nextCursor may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class FollowingFeed(
  val items: List<PostCard>,
  val nextCursor: String?,
)

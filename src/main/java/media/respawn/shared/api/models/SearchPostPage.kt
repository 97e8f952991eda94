/*
 * Serializable page of post hits, with an optional next-page cursor and a total count.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SearchPostPage(
  val items: List<PostCard>,
  val nextCursor: String?,
  val total: Int
)

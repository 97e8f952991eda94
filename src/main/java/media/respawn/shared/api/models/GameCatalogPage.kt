/*
 * Serializable page of game cards, with a next-page cursor and a total count.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameCatalogPage(
  val items: List<GameCard>,
  val nextCursor: String?,
  val total: Int,
)

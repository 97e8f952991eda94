/*
 * Serializable search response holding four per-category result pages, each of which may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SearchResults(
  val posts: SearchPostPage?,
  val games: SearchGamePage?,
  val tests: SearchTestPage?,
  val authors: SearchAuthorPage?
)

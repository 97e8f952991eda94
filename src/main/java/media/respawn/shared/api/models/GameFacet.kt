/*
 * Serializable facet record with kind, identifiers, display text, path and URL, where only
 * description may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameFacet(
  val kind: String,
  val id: String,
  val slug: String,
  val name: String,
  val title: String,
  val description: String?,
  val path: String,
  val url: String,
)

/*
 * Serializable holder of username length bounds, a pattern string and hint text.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class UsernameRules(
  val minLength: Int,
  val maxLength: Int,
  val pattern: String,
  val hint: String,
)

/*
 * Serializable named integer score whose isNegative flag is nullable, so incoming JSON may carry
 * null there.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameAiFactor(
    val name: String,
    val score: Int,
    val isNegative: Boolean?
)

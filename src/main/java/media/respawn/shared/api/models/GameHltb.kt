/*
 * Serializable model of three nullable integers, main, sides and complete, any of which may be
 * null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameHltb(
    val main: Int?,
    val sides: Int?,
    val complete: Int?,
)

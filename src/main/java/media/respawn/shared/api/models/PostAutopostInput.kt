/*
 * Serializable payload with one autopost boolean, required since it has no default.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostAutopostInput(
    val autopost: Boolean,
)

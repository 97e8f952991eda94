/*
 * Serializable payload carrying one required authorId string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostAuthorInput(
    val authorId: String,
)

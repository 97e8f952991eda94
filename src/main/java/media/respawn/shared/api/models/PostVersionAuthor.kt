/*
 * Serializable author record with a required id string and nullable name and username fields.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostVersionAuthor(
    val id: String,
    val name: String?,
    val username: String?,
)

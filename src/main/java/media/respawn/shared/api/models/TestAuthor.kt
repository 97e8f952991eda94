/*
 * Serializable author record whose fields are an id, a username and two optional details.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The name and avatar properties may hold null, while id and username are never null.
 */
@Serializable
data class TestAuthor(
    val id: String,
    val name: String?,
    val username: String,
    val avatar: ResolvedMedia?,
)

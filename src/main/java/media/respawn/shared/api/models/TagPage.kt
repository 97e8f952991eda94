/*
 * Serializable page of Tag items paired with a nullable next cursor string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TagPage(
    val items: List<Tag>,
    val nextCursor: String?,
)

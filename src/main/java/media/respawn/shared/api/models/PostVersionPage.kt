/*
 * Serializable page holding a list of post version summaries and a nullable cursor string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostVersionPage(
    val items: List<PostVersionSummary>,
    val nextCursor: String?,
)

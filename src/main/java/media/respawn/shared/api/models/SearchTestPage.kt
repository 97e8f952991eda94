/*
 * Serializable page of SearchTest items with an optional nextCursor string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SearchTestPage(
    val items: List<SearchTest>,
    val nextCursor: String?,
)

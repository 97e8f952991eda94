/*
 * Serializable page of SearchAuthor items with a nullable nextCursor string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SearchAuthorPage(
    val items: List<SearchAuthor>,
    val nextCursor: String?,
)

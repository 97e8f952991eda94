/*
 * Serializable page of UserComment items, plus a nullable cursor string for requesting the next
 * page.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ProfileCommentPage(
    val items: List<UserComment>,
    val nextCursor: String?
)

/*
 * One kotlinx-serializable page pairing a list of PostCard items with a nullable cursor string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ProfilePostPage(
    val items: List<PostCard>,
    val nextCursor: String?
)

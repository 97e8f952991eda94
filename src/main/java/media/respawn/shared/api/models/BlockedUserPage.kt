/*
 * Serializable page of BlockedUser items, paired with a nullable nextCursor string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BlockedUserPage(
    val items: List<BlockedUser>,
    val nextCursor: String?
)

package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Next feed item: an optional post and an optional test slot placement.
 */
@Serializable
data class NextPost(
    val post: PostCard?,
    val testSlot: TestSlotPlacement?
)

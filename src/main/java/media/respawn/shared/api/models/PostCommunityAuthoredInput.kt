/*
 * Serializable input holding one required Boolean, communityAuthored, which has no default value.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostCommunityAuthoredInput(
    val communityAuthored: Boolean,
)

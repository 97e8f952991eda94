/*
 * Input form of the caption-and-links block, carrying PostLinkInput entries.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Uses the same postLinkBlock serial name as PostLinkBlock, so both share one type tag.
 */
@Serializable
@SerialName("postLinkBlock")
data class PostLinkBlockInput(val caption: String, val links: List<PostLinkInput>) : BlockInput

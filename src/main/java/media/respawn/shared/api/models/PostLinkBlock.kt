/*
 * Block holding a caption plus an ordered list of post links.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name becomes its type tag when encoded polymorphically as a Block.
 */
@Serializable
@SerialName("postLinkBlock")
data class PostLinkBlock(val caption: String, val links: List<PostLink>) : Block

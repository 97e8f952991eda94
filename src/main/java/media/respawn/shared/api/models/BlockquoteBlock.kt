/*
 * Blockquote node nesting child blocks, serialized under the name "blockquote".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("blockquote")
data class BlockquoteBlock(
    val blocks: List<Block>
) : Block

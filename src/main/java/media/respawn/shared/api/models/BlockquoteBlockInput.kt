/*
 * Input-side blockquote nesting BlockInput children, using the same "blockquote" serial name.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("blockquote")
data class BlockquoteBlockInput(
    val blocks: List<BlockInput>
) : BlockInput

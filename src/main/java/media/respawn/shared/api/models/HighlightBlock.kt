/*
 * Block that wraps a list of nested child blocks, serialized under the name "highlightBlock".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("highlightBlock")
@Serializable
data class HighlightBlock(
    val blocks: List<Block>,
) : Block

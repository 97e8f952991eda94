/*
 * Input form of the highlight block, nesting child block inputs and reusing the "highlightBlock"
 * serial name.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("highlightBlock")
@Serializable
data class HighlightBlockInput(val blocks: List<BlockInput>) : BlockInput

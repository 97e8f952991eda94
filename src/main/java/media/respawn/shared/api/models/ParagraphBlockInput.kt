/*
 * Input-side paragraph block with inline inputs, also stored under the serial name paragraph.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("paragraph")
data class ParagraphBlockInput(val content: List<InlineInput>) : BlockInput

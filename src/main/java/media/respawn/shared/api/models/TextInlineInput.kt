/*
 * One text run and its marks, serialized under discriminator "text".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("text")
@Serializable
data class TextInlineInput(val text: String, val marks: List<MarkInput>) : InlineInput

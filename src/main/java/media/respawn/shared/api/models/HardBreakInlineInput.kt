/*
 * A stateless InlineInput object, serialized under the same name, hardBreak, as HardBreakInline.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("hardBreak")
object HardBreakInlineInput : InlineInput

/*
 * A stateless Inline object, serialized under the name hardBreak.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("hardBreak")
object HardBreakInline : Inline

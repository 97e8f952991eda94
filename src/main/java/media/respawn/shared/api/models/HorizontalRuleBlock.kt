/*
 * Horizontal rule block with no fields, a singleton object serialized as "horizontalRule".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("horizontalRule")
@Serializable
object HorizontalRuleBlock : Block

/*
 * Input form of the horizontal rule, a field-less singleton sharing the "horizontalRule" serial
 * name.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("horizontalRule")
@Serializable
object HorizontalRuleBlockInput : BlockInput

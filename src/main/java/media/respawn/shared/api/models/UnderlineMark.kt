/*
 * Stateless singleton Mark, serialized under the polymorphic discriminator "underline".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("underline")
@Serializable
object UnderlineMark : Mark

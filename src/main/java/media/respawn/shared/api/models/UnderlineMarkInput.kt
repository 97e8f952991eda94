/*
 * Singleton MarkInput that reuses the discriminator "underline" within the MarkInput hierarchy.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("underline")
@Serializable
object UnderlineMarkInput : MarkInput

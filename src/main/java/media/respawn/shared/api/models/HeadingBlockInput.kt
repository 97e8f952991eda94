/*
 * Heading block input holding a level and inline content, serialized under the name "heading".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("heading")
@Serializable
data class HeadingBlockInput(val level: Int, val content: List<InlineInput>) : BlockInput
